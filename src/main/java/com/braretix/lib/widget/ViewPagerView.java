/*
 * A ViewPager subclass whose two constructors only pass their arguments on, so it behaves as a
 * plain ViewPager.
 */
package com.braretix.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerView extends ViewPager {

	public ViewPagerView(Context context) {
		super(context);
	}

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
