/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which can't be had here. Not a map renderer: a
 * plain light ground with a grid, on which the overlays draw their markers at their places (a
 * flat projection around the centre at the zoom level), and which hands taps to the overlays.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint grid = new Paint();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEFEBE2);
		grid.setColor(0xFFD6D0C4);
		setClickable(true);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** Where a place is on the view. */
	void toPixels(GeoPoint point, Point out) {
		double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360.0;
		out.x = (int) Math.round(getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree);
		out.y = (int) Math.round(getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int x = 0; x < getWidth(); x += 64) canvas.drawLine(x, 0, x, getHeight(), grid);
		for (int y = 0; y < getHeight(); y += 64) canvas.drawLine(0, y, getWidth(), y, grid);
		for (Overlay overlay : overlays) overlay.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(event.getX(), event.getY(), this)) return true;
			}
		}
		return true;
	}
}
