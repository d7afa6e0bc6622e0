/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here: a set of markers drawn
 * with one picture, each standing on its place, the first on top; a tap on a marker calls onTap
 * with its index.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem, once they are all there. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) items.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Point p = new Point();
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		// the first item is drawn last, on top of the others
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.toPixels(items.get(i).getPoint(), p);
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView) {
		Point p = new Point();
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		// the marker stands on its place: its picture is above the point; the topmost is tried first
		for (int i = 0; i < items.size(); i++) {
			mapView.toPixels(items.get(i).getPoint(), p);
			if (Math.abs(x - p.x) <= w / 2 + 1 && y <= p.y + 1 && y >= p.y - h - 1) return onTap(i);
		}
		return false;
	}
}
