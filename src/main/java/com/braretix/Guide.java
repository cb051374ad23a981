/*
 * Shows full-screen guide images in a pager whose indicator follows the selected page. Tapping the
 * last image opens MainMenu, forwarding the canUpdate flag this screen received, and closes the
 * guide. On a fresh creation it also starts AsyncAddDownCount, which reports app type, phone type,
 * version, device id and download source to the server in the background and prints any error.
 */
package com.braretix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.braretix.lib.util.CommonWebAPI;
import com.braretix.lib.util.DeviceInfo;
import com.braretix.lib.widget.PageIndicator;
import com.braretix.lib.widget.ViewPagerView;

import java.util.ArrayList;

/**
 * 首次运行时的引导页，点击最后一页进入主菜单；首次运行时在后台提交一次下载统计
 */
public class Guide extends Activity {
	private ViewPagerView viewPager;
	private PageIndicator pageIndicator;
	private ArrayList<View> pageViews;
	/*引导图片*/
	private int[] guideImgs = { R.drawable.guide_1, R.drawable.guide_2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		viewPager = (ViewPagerView) findViewById(R.id.viewpagerLayout);
		pageIndicator = (PageIndicator) findViewById(R.id.guide_pageindicator);
		pageIndicator.setMaxPage(guideImgs.length);

		pageViews = new ArrayList<View>();
		for (int i = 0; i < guideImgs.length; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(guideImgs[i]);
			pageViews.add(img);
		}
		// 点击最后一页进入主菜单
		pageViews.get(pageViews.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Guide.this, MainMenu.class);
				// Passes the update flag on so MainMenu can prompt; it defaults to false when
				// absent.
				intent.putExtra("canUpdate", getIntent().getBooleanExtra("canUpdate", false));
				startActivity(intent);
				finish();
			}
		});

		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageIndicator.setPage(position);
			}
		});

		// Skipped when restored from saved state, e.g. after rotation, so one launch reports only
		// once.
		if (savedInstanceState == null) {
			new AsyncAddDownCount().execute();
		}
	}

	// 提交下载统计
	public class AsyncAddDownCount extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new CommonWebAPI().addDownCount(getString(R.string.appType), getString(R.string.appPhoneType),
						getString(R.string.appVersion), new DeviceInfo(Guide.this).getDeviceID(),
						getString(R.string.appDownsource));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	// 引导页数据适配器
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
	}
}
