// Stand-in for the map SDK class of this name, written from the app's calls: a layer of markers, one
// per item; a tap inside an item's marker goes to onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	// 让drawable的(0,0)落在其底边中点
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			drawAt(canvas, markerOf(item), p.x, p.y, shadow);
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	// 从最上面(最后绘制)的item开始，找点击落在其标注范围内的那个
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(pt, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			Rect r = markerOf(items.get(i)).getBounds();
			int x = tap.x - p.x;
			int y = tap.y - p.y;
			if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom)
				return onTap(i);
		}
		return false;
	}
}
