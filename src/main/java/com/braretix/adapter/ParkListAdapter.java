/*
 * Binds park records, each a map keyed by parklist_item_* names, to ListView rows showing title,
 * address, price, star rating and a picture. getView builds or reuses a row through a Holder kept
 * in the view's tag, then fills it from the map at that position. Pictures come from
 * AsyncImageLoader: a drawable it returns at once is set directly, otherwise a stub image shows
 * and the callback later finds the row by searching the ListView for a view tagged with the loaded
 * url.
 */
package com.braretix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.R;
import com.braretix.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> pData;
	private Context context;
	private static LayoutInflater inflater = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Used by the image callback to look up rows by their url tag.
	 */
	private ListView listView;

	public ParkListAdapter(final Activity activity,
			ArrayList<HashMap<String, Object>> data, ListView listView) {
		super();
		pData = data;
		inflater = activity.getLayoutInflater();
		asyncImageLoader = new AsyncImageLoader();
		this.context = activity;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return pData == null ? 0 : pData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The id value must be a numeric String: "7" gives 7, and anything else throws.
		int id = Integer.parseInt((String) pData.get(position).get(
				"parklist_item_id"));
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder mHolder = null;
		// A recycled view that has no tag is handled like a missing view and rebuilt from the
		// layout.
		if (view == null || view.getTag() == null) {
			mHolder = new Holder();
			view = inflater.inflate(R.layout.parklist_item, null);
			mHolder.title = (TextView) view
					.findViewById(R.id.parklist_item_title);
			mHolder.addr = (TextView) view
					.findViewById(R.id.parklist_item_addr);
			mHolder.price = (TextView) view
					.findViewById(R.id.parklist_item_price);
			mHolder.priceDesc = (TextView) view
					.findViewById(R.id.parklist_item_pricedesc);
			mHolder.stars = (ImageView) view
					.findViewById(R.id.parklist_item_stars);
			mHolder.img = (ImageView) view
					.findViewById(R.id.parklist_item_img);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		if (pData != null) {
			mHolder.title.setText((String) pData.get(position).get(
					"parklist_item_title"));
			mHolder.addr.setText((String) pData.get(position).get(
					"parklist_item_addr"));
			String price = (String) pData.get(position).get(
					"parklist_item_price");
			// a price of "-1" marks a free park
			if("-1".equals(price)){
				price = "免费";
				// Free parks hide the price description; the else branch makes it visible again
				// because rows are reused.
				mHolder.priceDesc.setVisibility(View.GONE);
			}else{
				mHolder.priceDesc.setVisibility(View.VISIBLE);
			}
			mHolder.price.setText(price);
			// the rating value is a drawable resource id
			String rate = pData.get(position).get("parklist_item_stars")
					.toString();
			mHolder.stars.setImageResource(Integer.parseInt(rate));
			String imgURL = (String) pData.get(position).get(
					"parklist_item_img");
			// This tag is what the callback's findViewWithTag matches, so a row reused for a
			// different url is no longer found and the late image is dropped.
			mHolder.img.setTag(imgURL);
			Drawable cachedImage = asyncImageLoader.loadDrawable(context,
					imgURL, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// findViewWithTag compares tags with equals and returns null once no
							// row in the list carries this url.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null
									&& imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				// The stub stays in place until the callback supplies the loaded drawable.
				mHolder.img.setImageResource(R.drawable.stub);
			} else {
				mHolder.img.setImageDrawable(cachedImage);
			}
		}
		return view;
	}

	/**
	 * 装载公园列表数据存储类
	 */
	static class Holder {
		TextView title;
		TextView addr;
		TextView price;
		TextView priceDesc;
		ImageView stars;
		ImageView img;
	}
}
