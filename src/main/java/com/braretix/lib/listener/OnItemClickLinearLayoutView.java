/*
 * Forwards a view click, together with a stored position, to the two-argument onClick of another
 * instance set through setOnItemClickListener. With no target set, the click is ignored.
 */
package com.braretix.lib.listener;

import android.view.View;

/**
 * @TODO 对OnClickListener进行封装
 */
public class OnItemClickLinearLayoutView implements View.OnClickListener {
	protected OnItemClickLinearLayoutView onItemClickListener;
	protected int position = 0;

	@Override
	public void onClick(View view) {
		if (onItemClickListener != null) {
			onItemClickListener.onClick(view, position);
		}
	}

	/**
	 * Does nothing here, so the target only reacts if its class overrides this method.
	 */
	public void onClick(View view, int position) {
		// 供子类重写
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setOnItemClickListener(OnItemClickLinearLayoutView onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
