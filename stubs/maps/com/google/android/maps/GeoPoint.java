/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a map point in microdegrees. */
package com.google.android.maps;

public class GeoPoint {
	private final int mLat, mLon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLat = latitudeE6;
		mLon = longitudeE6;
	}

	public int getLatitudeE6() { return mLat; }
	public int getLongitudeE6() { return mLon; }
}
