/*
 * Gives ListView adapters a list-backed base: count, item lookup and item id all read the shared
 * data list, and subclasses build each row in getView. The two longer constructors cast the
 * context to Activity to get its layout inflater, so they need an Activity. The list-only
 * constructor leaves the context, inflater, resource and listView unset.
 */
package com.braretix.lib.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @TODO 自定义adpater使用者
 * 
 * @comment 请根据需求复写ListView显示Layout
 */
public abstract class StandardAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> data;
	protected LayoutInflater mInflater;
	protected View listView;
	protected int resource;
	public StandardAdapter(List<T> data){
		this.data = data;
	}
	public StandardAdapter(Context context,List<T> data,int resouce,View listView){
		this.data = data;
		this.mContext = context;
		this.resource = resouce;
		this.listView = listView;
		mInflater = ((Activity)mContext).getLayoutInflater();
	}
	public StandardAdapter(Context context,List<T> data,View listView){
		this.data = data;
		this.mContext = context;
		this.listView = listView;
		mInflater = ((Activity)mContext).getLayoutInflater();
	}
	public int getCount() {
		// Reads the list directly with no null check, so an adapter built with a null list throws
		// NullPointerException here.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so position 3 gives id 3.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
