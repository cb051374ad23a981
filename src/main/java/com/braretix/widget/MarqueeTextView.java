/*
 * A TextView that always reports itself as focused, so its marquee keeps scrolling even when
 * another view holds real focus.
 */
package com.braretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字，始终当作获得焦点，使文字滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
