/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a marker's point, title and snippet. */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() { return mPoint; }
	public String getTitle() { return mTitle; }
	public String getSnippet() { return mSnippet; }
}
