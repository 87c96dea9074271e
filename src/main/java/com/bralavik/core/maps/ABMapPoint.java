/*
 * Holds a map point: an optional GeoPoint in microdegrees, a title, a description and a tag,
 * passed between activities as a Parcelable. A missing point is written to a parcel as a pair of
 * out-of-range sentinel values and read back as null, and coordinate setters given out-of-range
 * degrees also store null.
 */
package com.bralavik.core.maps;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class ABMapPoint implements Parcelable {
	
	// Constantes generales de max/min latitud/longitud
	public static final double MAX_LATITUDE = 90.0;
	/**
	 * One degree past the valid maximum, so it can never clash with a real coordinate.
	 */
	public static final double INVALID_LATITUDE = MAX_LATITUDE + 1.0;
	public static final double MIN_LATITUDE = -90.0;
	
	public static final double MAX_LONGITUDE = 180.0;
	public static final double INVALID_LONGITUDE = MAX_LONGITUDE + 1.0;
	public static final double MIN_LONGITUDE = -180.0;
	
	/**
	 * Equals 91,000,000 microdegrees (and the longitude one 181,000,000); writeToParcel uses these
	 * pairs to encode a null point.
	 */
	public static final int INVALID_LATITUDEE6 = (int)(INVALID_LATITUDE * 1000000);
	public static final int INVALID_LONGITUDEE6 = (int)(INVALID_LONGITUDE * 1000000);
	
	// Variables miembro
	private GeoPoint mPoint;
	private String mTitle;
	private String mDescription;
	private String mTag;
	
	// Constructores
	public ABMapPoint() {
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them; either sentinel value yields a
	 * null point.
	 */
	public ABMapPoint(Parcel p) {
		int latitude, longitude;
		latitude = p.readInt();
		longitude = p.readInt();
		mTitle = p.readString();
		mDescription = p.readString();
		mTag = p.readString();
		
		if (latitude == INVALID_LATITUDEE6 || 
			longitude == INVALID_LONGITUDEE6) {
			mPoint = null;
		}
		else {
			mPoint = new GeoPoint(latitude, longitude);	
		}
	}
	
	/**
	 * Converts the fix to microdegrees without a range check; the tag is left null.
	 */
	public ABMapPoint(Location location, String title, String description) {
		this(new GeoPoint(
				(int) (location.getLatitude() * 1E6), 
				(int) (location.getLongitude() * 1E6)), title, description);
	}

	/**
	 * Degrees outside the valid ranges leave the point null; e.g. 45.5, -73.5 becomes
	 * GeoPoint(45,500,000, -73,500,000).
	 */
	public ABMapPoint(double latitude, double longitude, String title, String description) {
		this((GeoPoint) null, title, description);
		setPoint(latitude, longitude);
	}
	
	public ABMapPoint(GeoPoint point, String title, String description) {
		mPoint = point;
		mTitle = title;
		mDescription = description;
	}

	// Acceso a propiedades
	public GeoPoint getPoint() { return mPoint; }
	public void setPoint(GeoPoint value) { mPoint = value; }
	
	/**
	 * The cast to int truncates toward zero, dropping any part below one microdegree.
	 */
	public void setPoint(double latitude, double longitude) { 
		
		if (latitude >= MIN_LATITUDE && latitude <= MAX_LATITUDE && 
			longitude >= MIN_LONGITUDE && longitude <= MAX_LONGITUDE) {
			mPoint = new GeoPoint(
				(int) (latitude * 1E6), 
				(int) (longitude * 1E6));
		} else {
			mPoint = null;
		}
		
	}
	
	public String getTitle() { return mTitle; }
	public void setTitle(String value) { mTitle = value; }
	
	public String getDescription() { return mDescription; }
	public void setDescription(String value) { mDescription = value; }
	
	public String getTag() { return mTag; }
	public void setTag(String value) { mTag = value; }
	
	/**
	 * Used by ABMapItemizedOverlay.createItem; the tag is not carried onto the item.
	 */
	public OverlayItem getAsOverlayItem() {
		return new OverlayItem(getPoint(), getTitle(), getDescription());
	}
	
	/**
	 * A point counts as valid only with coordinates and a non-empty title; the description and tag
	 * are optional.
	 */
	public boolean isValid() {
		return mPoint != null && mTitle != null && !mTitle.isEmpty();
	}
	
	// Implementacion de la interfaz Parcelable
	public static final Parcelable.Creator<ABMapPoint> CREATOR = new Parcelable.Creator<ABMapPoint>() {
		@Override
		public ABMapPoint createFromParcel(Parcel source) {
			return new ABMapPoint(source);
		}
		@Override
		public ABMapPoint[] newArray(int size) {
			return new ABMapPoint[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null point is written as the sentinel pair so the reading constructor can restore it
		// as null.
		int latitude = INVALID_LATITUDEE6, longitude = INVALID_LONGITUDEE6;
		if (mPoint != null) { 
			latitude = mPoint.getLatitudeE6();
			longitude = mPoint.getLongitudeE6();
		}
		// The order lat, lng, title, description, tag must match the Parcel constructor.
		dest.writeInt(latitude);
		dest.writeInt(longitude);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mTag);
	}
}
