/*
 * Draws a row of page dots, one ImageView per page, with the current page using a separate
 * drawable. setMaxPage must run before setPage, pre or next, because it builds the dot list they
 * index into. setPage then swaps the drawables of the old and new dots.
 */
package com.braretix.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braretix.lib.R;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout {
	private ArrayList<ImageView> arrList;
	private int mCurrentPage = 0;//首页显示的是第一页
	private int mMaxPage = 0;
	private Drawable mNormalDrawable;
	private Drawable mCurrentDrawable;
	private Context mContext;

	public PageIndicator(Context context) {
		super(context);
		mContext = context;
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.loadDefaultDrawable();
	}

	private void loadDefaultDrawable() {
		Resources r = mContext.getResources();
		mNormalDrawable = r.getDrawable(R.drawable.indicator);
		mCurrentDrawable = r.getDrawable(R.drawable.indicator_cur);
	}

	/**
	 * Rebuilds all dots and goes back to page 0, which is drawn as current.
	 */
	public void setMaxPage(int maxNum) {
		mMaxPage = maxNum;
		mCurrentPage = 0;
		// A maxNum of 0 or less adds no dots, and every later setPage call returns early.
		this.init();
	}

	// 初始化
	private void init() {
		removeAllViews();
		arrList = new ArrayList<ImageView>();
		for (int i = 0; i < mMaxPage; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setPadding(5, 0, 5, 0);
			this.addView(iv);
			if (i == 0) {
				iv.setImageDrawable(mCurrentDrawable);
				arrList.add(iv);
			} else {
				iv.setImageDrawable(mNormalDrawable);
				arrList.add(iv);
			}
		}
	}

	// 滑到上一页
	public void pre() {
		this.setPage(mCurrentPage - 1);
	}

	// 滑到下一页
	public void next() {
		this.setPage(mCurrentPage + 1);
	}

	// 设置当前第几页
	public void setPage(int curPage) {
		// Out-of-range or unchanged pages are ignored. With 3 pages, next() on page 2 asks for
		// page 3 and does nothing.
		if (curPage >= mMaxPage || curPage < 0 || curPage == mCurrentPage) {
			return;
		}
		arrList.get(curPage).setImageDrawable(mCurrentDrawable);
		// mCurrentPage still names the old dot here, so it is updated only after both swaps.
		arrList.get(mCurrentPage).setImageDrawable(mNormalDrawable);
		mCurrentPage = curPage;
	}
}
