/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: moves and zooms a MapView (no animation). */
package com.google.android.maps;

public class MapController {
	private final MapView mView;

	MapController(MapView view) { mView = view; }

	public int setZoom(int zoomLevel) {
		mView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		mView.invalidate();
		return mView.mZoom;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = 21;
		for (; z > 1; z--) {
			double k = Projection.pxPerE6(z);
			if (latSpanE6 * k <= mView.h() && lonSpanE6 * k <= mView.w()) break;
		}
		setZoom(z);
	}

	public void animateTo(GeoPoint point) {
		mView.mLat = point.getLatitudeE6();
		mView.mLon = point.getLongitudeE6();
		mView.requestLayout();
		mView.invalidate();
	}

	/**
	 * Posts the runnable at once, whereas the real one runs it when the pan ends.
	 */
	public void animateTo(GeoPoint point, Runnable message) {
		animateTo(point);
		mView.post(message);
	}
}
