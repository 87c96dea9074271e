/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a map view that draws no tiles, only its overlays, passes taps to them and places children at map points. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	int mLat, mLon, mZoom = 1;
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private final List<Overlay> mOverlays = new ArrayList<>();

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	// View size in pixels, 320x480 before layout.
	int w() { return getWidth() > 0 ? getWidth() : 320; }
	int h() { return getHeight() > 0 ? getHeight() : 480; }

	/**
	 * Both ignore their argument, whereas the real view shows zoom buttons and satellite imagery.
	 */
	public void setBuiltInZoomControls(boolean on) {}
	public void setSatellite(boolean on) {}
	public MapController getController() { return mController; }
	public List<Overlay> getOverlays() { return mOverlays; }
	public Projection getProjection() { return mProjection; }
	public GeoPoint getMapCenter() { return new GeoPoint(mLat, mLon); }
	public int getZoomLevel() { return mZoom; }

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : mOverlays) o.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only ACTION_UP counts as a tap here and nothing pans the map, whereas the real view
		// drags the map as the finger moves.
		if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint g = mProjection.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--)
				if (mOverlays.get(i).onTap(g, this)) break;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return generateLayoutParams(super.generateLayoutParams(attrs));
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	// Children with a GeoPoint get their alignment anchor on its pixel; others fill the view.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).point == null) {
				c.layout(0, 0, r - l, b - t);
				continue;
			}
			Point p = mProjection.toPixels(((LayoutParams) lp).point, null);
			int a = ((LayoutParams) lp).alignment, cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			int hg = a & Gravity.HORIZONTAL_GRAVITY_MASK, vg = a & Gravity.VERTICAL_GRAVITY_MASK;
			int x = p.x - (hg == Gravity.RIGHT ? cw : hg == Gravity.CENTER_HORIZONTAL ? cw / 2 : 0);
			int y = p.y - (vg == Gravity.BOTTOM ? ch : vg == Gravity.CENTER_VERTICAL ? ch / 2 : 0);
			c.layout(x, y, x + cw, y + ch);
		}
	}
}
