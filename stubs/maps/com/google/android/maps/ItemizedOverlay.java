/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: an overlay drawing one marker per item and hit-testing taps against the markers. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) mItems.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) { return false; }

	public Item getItem(int i) { return mItems.get(i); }

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Skips the shadow pass and draws every item with the default marker, whereas the real
		// overlay also draws a marker shadow and uses an item's own marker when one is set.
		if (shadow) return;
		Point p = new Point();
		for (Item it : mItems) {
			mapView.getProjection().toPixels(it.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint g, MapView mapView) {
		Projection pr = mapView.getProjection();
		Point t = pr.toPixels(g, null), p = new Point();
		Rect b = mMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			pr.toPixels(mItems.get(i).getPoint(), p);
			if (b.contains(t.x - p.x, t.y - p.y)) return onTap(i);
		}
		return false;
	}
}
