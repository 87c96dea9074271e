/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: converts between map points and view pixels with a linear projection (256 * 2^zoom px per 360 degrees, view centre = map centre). */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mView;

	Projection(MapView view) { mView = view; }

	static double pxPerE6(int zoom) { return 256 * Math.pow(2, zoom) / 360 / 1e6; }

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double k = pxPerE6(mView.mZoom);
		out.x = mView.w() / 2 + (int) Math.round((in.getLongitudeE6() - mView.mLon) * k);
		// Latitude maps linearly to y here; the add-on uses Mercator, spreading parallels toward
		// the poles.
		out.y = mView.h() / 2 - (int) Math.round((in.getLatitudeE6() - mView.mLat) * k);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double k = pxPerE6(mView.mZoom);
		return new GeoPoint(mView.mLat - (int) Math.round((y - mView.h() / 2) / k),
				mView.mLon + (int) Math.round((x - mView.w() / 2) / k));
	}
}
