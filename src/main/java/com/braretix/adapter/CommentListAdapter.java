/*
 * Binds a list of comment records, each a map keyed by field name, to the rows of a ListView.
 * getView inflates a row layout once, keeps its child views in a Holder stored as the row's tag,
 * and refills those views each time the row is reused. Avatars go through AsyncImageLoader: a
 * drawable it returns at once is shown directly, otherwise the default avatar stays until the
 * callback, which applies the image only if the icon is still tagged with the same url.
 */
package com.braretix.adapter;

import android.app.Activity;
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

public class CommentListAdapter extends BaseAdapter {
	/**
	 * One map per row; getView reads UserName, CommentTime, Content, TotalScore and Avatar, and
	 * getItemId reads ID. A null list makes the adapter report zero rows.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	private LayoutInflater inflater = null;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	private Activity activity;

	/**
	 * Child views of one inflated row, stored as the row's tag so a reused row skips the
	 * findViewById lookups.
	 */
	static class Holder {
		ImageView userIcon;
		TextView userName;
		TextView commentDate;
		TextView content;
		ImageView totalscore;
	}

	public CommentListAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> data, ListView listView) {
		this.activity = activity;
		mData = data;
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The ID value is cast to String and parsed, so it must hold decimal digits: "42" gives
		// 42, and a missing or non-numeric value throws.
		int id = Integer.parseInt((String) mData.get(position).get("ID"));
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder mHolder = null;
		// A null view means there is no row to recycle; otherwise the tag set below already holds
		// that row's Holder.
		if (view == null) {
			mHolder = new Holder();
			view = inflater.inflate(R.layout.parkcommentlist_item, null);
			view.setTag(mHolder);
			mHolder.userIcon = (ImageView) view
					.findViewById(R.id.commentlist_item_userIcon);
			mHolder.userName = (TextView) view
					.findViewById(R.id.commentlist_item_userName);
			mHolder.commentDate = (TextView) view
					.findViewById(R.id.commentlist_item_commentDate);
			mHolder.content = (TextView) view
					.findViewById(R.id.commentlist_item_content);
			mHolder.totalscore = (ImageView) view
					.findViewById(R.id.commentlist_item_score);
		} else {
			mHolder = (Holder) view.getTag();
		}
		if (mData != null) {
			String strUserName = (String) mData.get(position).get("UserName");
			// Missing names, empty names and the literal text "null" all fall back to a fixed
			// anonymous label.
			if (strUserName == null || "null".equals(strUserName)
					|| "".equals(strUserName)) {
				strUserName = "匿名用户";
			}
			mHolder.userName.setText(strUserName);
			mHolder.commentDate.setText((String) mData.get(position).get(
					"CommentTime"));
			mHolder.content.setText((String) mData.get(position).get("Content"));
			// Appending "" turns whatever type is stored into text for parseInt, and the parsed
			// number is used directly as a drawable resource id; a missing value becomes "null"
			// and makes parseInt throw.
			String star = mData.get(position).get("TotalScore") + "";
			mHolder.totalscore.setImageResource(Integer.parseInt(star));
			mHolder.userIcon.setImageResource(R.drawable.avatar);
			String userIconUrl = (String) mData.get(position).get("Avatar");
			// The tag is what the load callback checks, so the view must be tagged with this url
			// before the load starts.
			mHolder.userIcon.setTag(userIconUrl);
			// Urls that are empty or only whitespace skip the loader and show the default avatar.
			if (userIconUrl != null && !"".equals(userIconUrl.trim())) {
				// Copied to a final local so the anonymous callback can reach this row's icon when
				// the image arrives later.
				final ImageView userIcon = mHolder.userIcon;
				Drawable cachedImage = asyncImageLoader.loadDrawable(activity,
						userIconUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// By the time the image arrives this row may be recycled for
								// another url; checking the view's tag skips rows that have
								// moved on.
								if (imageUrl.equals(userIcon.getTag())
										&& imageDrawable != null) {
									userIcon
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null result means the image is not ready yet; the default avatar shows until
				// imageLoaded swaps it in.
				if (cachedImage == null) {
					mHolder.userIcon
							.setImageResource(R.drawable.avatar);
				} else {
					mHolder.userIcon.setImageDrawable(cachedImage);
				}
			}else{
				mHolder.userIcon
				.setImageResource(R.drawable.avatar);
			}
		}
		return view;
	}
}
