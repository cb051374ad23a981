// Stand-in for the map SDK class of this name, written from the app's calls: a ViewGroup that keeps
// the centre, zoom level and overlays, places child views at GeoPoints, pans on drags and hands taps
// to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's MapView, this draws no map imagery: dispatchDraw fills a flat colour, then
 * paints each overlay, then the child views on top.
 */
public class MapView extends ViewGroup {
	private static final int TOUCH_SLOP = 20;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private int downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 没有缩放控件和缩放动画，两个开关都不起作用
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	// 每像素的微度数：18级约5.36，每升一级减半
	double scale() {
		return 360e6 / (256.0 * (1 << zoom));
	}

	void refresh() {
		requestLayout();
		invalidate();
	}

	// 拖动超过20像素时平移地图，否则抬起时把点击交给图层，从最上层开始
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (Math.abs(x - downX) > TOUCH_SLOP || Math.abs(y - downY) > TOUCH_SLOP)
				dragging = true;
			if (dragging) {
				center = projection.fromPixels(getWidth() / 2 + lastX - x, getHeight() / 2 + lastY - y);
				lastX = x;
				lastY = y;
				refresh();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				GeoPoint pt = projection.fromPixels(x, y);
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--)
					if (list.get(i).onTap(pt, this))
						break;
			}
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	// 子View放在其GeoPoint投影点加偏移处(无GeoPoint时相对左上角)，再按对齐方式调整
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			LayoutParams lp = (LayoutParams) v.getLayoutParams();
			Point p = lp.point != null ? projection.toPixels(lp.point, null) : new Point();
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			int x = p.x + lp.x;
			int y = p.y + lp.y;
			if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
				x -= w / 2;
				y -= h;
			}
			v.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, LayoutParams.TOP_LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 51;
		public static final int BOTTOM_CENTER = 81;

		GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
