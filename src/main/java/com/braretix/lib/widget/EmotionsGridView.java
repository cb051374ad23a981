/*
 * Loads the emotion list from the sina_emotions XML resource and binds it to the GridView found in
 * the given layout, showing one image per emotion. The dialog and popup classes read the grid, the
 * list and the layout back through the getters and add their own click handling.
 */
package com.braretix.lib.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.lib.R;
import com.braretix.lib.base.StandardAdapter;
import com.braretix.lib.util.Common;
import com.braretix.lib.xml.Emotions;
import com.braretix.lib.xml.EmotionsXMLParser;

import java.util.List;

public class EmotionsGridView {
	private GridView gv;
	private Context context;
	private LinearLayout layMenu;
	private GridViewAdapter gvAdapter;
	private List<Emotions> emotionsData;

	public EmotionsGridView(Context context,View v,TextView textView)
	{
		this.context = context;
		// Parsed once per instance; a parse failure throws.
		emotionsData = EmotionsXMLParser.parseByString(context.getResources().getXml(R.xml.sina_emotions));
		gv = (GridView) v.findViewById(R.id.emotions_GridViewID);
		// The adapter and the getters share the same list, so a grid position indexes straight
		// into emotionsData.
		gvAdapter = new GridViewAdapter(context,emotionsData,R.id.emotions_GridViewID,gv);
		layMenu = (LinearLayout) v.findViewById(R.id.emotions_layout);
		gv.setAdapter(gvAdapter);
	}
	
	public List<Emotions> getEmotionsData() {
		return emotionsData;
	}
	
	public GridView getGridView() {
		return gv;
	}

	public LinearLayout getLinearLayout() {
		return layMenu;
	}

	private class GridViewAdapter extends StandardAdapter<Emotions> {
        GridViewAdapter(Context context, List<Emotions> rows,int resource,View view) {
            super(context, rows,view);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Only ImageViews are ever created here, so a recycled view can be cast back.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// Each cell is 45 by 45 pixels, with 8 pixels of padding on every side.
				imageView.setLayoutParams(new AbsListView.LayoutParams(45, 45));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			// The bitmap for the emotion's url is fetched on every bind, whether the view is new
			// or recycled.
			imageView.setImageBitmap(Common.getLoacalBitmapByAssets(context, emotionsData.get(position).getUrl()));
			return imageView;
		}
	}
}
