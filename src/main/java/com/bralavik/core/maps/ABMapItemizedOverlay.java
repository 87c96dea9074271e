/*
 * Draws a list of ABMapPoint on a map as markers and forwards marker taps to ABMapActivity. Items
 * are built lazily from the stored points by index, so the point list and the overlay's items stay
 * aligned, and a tap on item i sends point i to the activity's handler.
 */
package com.bralavik.core.maps;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ABMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	/**
	 * Index i here matches overlay item i, because createItem builds each item from this list.
	 */
	private ArrayList<ABMapPoint> mPoints = new ArrayList<ABMapPoint>();
	/**
	 * May be null when the one-argument constructor is used; taps are then consumed without being
	 * reported.
	 */
	ABMapActivity.MapsActivityHandler mUiHandler;
	
	/**
	 * boundCenterBottom anchors each marker image by its bottom centre, so the image's tip rests
	 * on the geo point.
	 */
	public ABMapItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}
	
	public ABMapItemizedOverlay(Drawable defaultMarker, ABMapActivity.MapsActivityHandler uiHandler) {
		super(boundCenterBottom(defaultMarker));
		
		mUiHandler = uiHandler;
	}
	
	/**
	 * Returns true to mark the tap as handled, whether or not a handler received it.
	 */
	protected boolean onTap(int i) {
		ABMapPoint point = mPoints.get(i);
		Message msg = new Message();
		msg.what = ABMapActivity.MapsActivityHandler.MSG_ON_OVERLAY_TAP;
		msg.obj = point;
		// An overlay built without a handler has nobody to tell of the tap.
		if (mUiHandler != null) {
			mUiHandler.sendMessage(msg);
		}
		
		return true;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mPoints.get(i).getAsOverlayItem();
	}
	
	@Override
	public int size() {
		return(mPoints.size());
	}
	
	public void addPoint(ABMapPoint point) {
		mPoints.add(point);
		// populate must follow each change to the list, so the base class re-reads size and
		// createItem and the new point is drawn and tappable.
		populate();
	}
}
