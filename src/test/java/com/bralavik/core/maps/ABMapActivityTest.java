/*
 * Robolectric tests of ABMapActivity, which receives an AppConfigurationSimple and a list of
 * ABMapPoint in its intent and shows the points as markers on a MapView. The tests check where the
 * map is centred, which layout the app's readiness selects, how the my-location overlay follows
 * location updates, how a tapped marker opens the bubble and returns its point, and how ABMapPoint
 * checks its range and travels through a Parcel. Positions are compared in microdegrees, so 40.5
 * degrees reads as 40500000.
 */
package com.bralavik.core.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralavik.app2306703.AppConfiguration;
import com.bralavik.core.R;
import com.bralavik.core.utilType.AppConfigurationSimple;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ABMapActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric shadows this manager, so tests can enable GPS, set a last known fix and push new
	 * fixes.
	 */
	private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * A has an empty description and B has one; the bubble test relies on that difference.
	 */
	private final ABMapPoint a = new ABMapPoint(40.0, -3.0, "A", ""), b = new ABMapPoint(41.0, -4.0, "B", "Desc");

	/**
	 * Readiness to submit picks the release or the debug layout.
	 */
	private ABMapActivity start(boolean ready, ABMapPoint... points) {
		AppConfiguration config = new AppConfiguration() {
			@Override
			public boolean isAppReadyToSubmit() { return ready; }
		};
		Intent intent = new Intent(context, ABMapActivity.class)
				.putExtra(ABMapActivity.BUNDLE_KEY_APP_CONFIGURATION, new AppConfigurationSimple(context, config))
				.putParcelableArrayListExtra(ABMapActivity.BUNDLE_KEY_POINTS, new ArrayList<>(Arrays.asList(points)));
		return Robolectric.buildActivity(ABMapActivity.class, intent).setup().get();
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	private static void assertAt(int latitudeE6, int longitudeE6, GeoPoint point) {
		assertEquals(latitudeE6, point.getLatitudeE6());
		assertEquals(longitudeE6, point.getLongitudeE6());
	}

	/**
	 * Returns the point of the first item in the overlay at the given index; index 1 is where the
	 * my-location marker sits when a location is known.
	 */
	private static GeoPoint item(MapView map, int overlay) {
		return ((ABMapItemizedOverlay) map.getOverlays().get(overlay)).getItem(0).getPoint();
	}

	// A user's tap: down and up just above the point, inside the marker whose bottom centre is on it.
	private static void tap(MapView map, ABMapPoint point) {
		Point p = map.getProjection().toPixels(point.getPoint(), null);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		// The map acts only on the up event, but both events are sent to make one tap; idling then
		// delivers what the tap posted.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void twoPointsGiveTwoMarkersCentredBetweenThemInTheLayoutPickedByReadiness() {
		MapView map = start(true, a, b).findViewById(R.id.mapView);
		assertEquals(1, map.getOverlays().size());
		assertEquals(2, ((ABMapItemizedOverlay) map.getOverlays().get(0)).size());
		// The centre is the midpoint: (40 + 41) / 2 = 40.5 and (-3 + -4) / 2 = -3.5, which is
		// 40500000 and -3500000 in microdegrees.
		assertAt(40500000, -3500000, map.getMapCenter());
		// A ready app gets the release layout, and one that is not ready gets the debug layout.
		assertEquals(R.layout.map_activity_release, map.getSourceLayoutResId());
		assertEquals(R.layout.map_activity_debug, start(false, a).findViewById(R.id.mapView).getSourceLayoutResId());
	}

	@Test
	public void framesPointsOnOneParallelOrOneSpot() {
		// Both points share latitude 40, so the centre keeps it and halves the longitudes to -3.5;
		// two equal points centre on that point.
		MapView map = start(true, a, new ABMapPoint(40.0, -4.0, "C", "")).findViewById(R.id.mapView);
		assertAt(40000000, -3500000, map.getMapCenter());
		map = start(true, b, b).findViewById(R.id.mapView);
		assertAt(41000000, -4000000, map.getMapCenter());
	}

	@Test
	public void framesOnePointWithTheLastLocationAndMovesMyLocationOnUpdates() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With a last known fix at 42, -5 and a single point at 40, -3, the map frames both,
		// giving a centre of 41, -4.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(42.0, -5.0));
		MapView map = start(true, a).findViewById(R.id.mapView);
		assertAt(41000000, -4000000, map.getMapCenter());
		assertEquals(2, map.getOverlays().size());
		// The second overlay holds the user's location.
		assertAt(42000000, -5000000, item(map, 1));

		// A new fix moves that marker rather than adding an overlay, so the count stays at 2.
		shadowOf(locations).simulateLocation(location(43.0, -6.0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, map.getOverlays().size());
		assertAt(43000000, -6000000, item(map, 1));
	}

	@Test
	public void tapShowsTheBubbleWhichClosesOrReturnsThePoint() {
		ABMapActivity activity = start(true, a, b);
		MapView map = activity.findViewById(R.id.mapView);
		tap(map, a);
		TextView title = activity.findViewById(R.id.mapPointTitle), contents = activity.findViewById(R.id.mapPointContents);
		assertEquals("A", title.getText().toString());
		// A's description is empty, so the contents line is hidden.
		assertEquals(View.GONE, contents.getVisibility());
		assertEquals(View.VISIBLE, activity.mBubble.getVisibility());
		activity.findViewById(R.id.bubbleclose).performClick();
		assertEquals(View.GONE, activity.mBubble.getVisibility());

		tap(map, b);
		assertEquals("B", title.getText().toString());
		assertEquals(View.VISIBLE, contents.getVisibility());
		assertEquals("Desc", contents.getText().toString());
		// Tapping the open bubble finishes the activity with RESULT_OK and puts the point in
		// BUNDLE_CLICKED_POINT.
		activity.findViewById(R.id.mapBubbleVisible).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(ABMapActivity.RESULT_OK, shadowOf(activity).getResultCode());
		ABMapPoint clicked = shadowOf(activity).getResultIntent().getParcelableExtra(ABMapActivity.BUNDLE_CLICKED_POINT);
		assertEquals("B", clicked.getTitle());

		// An overlay built without a handler still reports a tap as handled.
		ABMapItemizedOverlay noHandler = new ABMapItemizedOverlay(context.getResources().getDrawable(R.drawable.map_marker));
		noHandler.addPoint(a);
		assertTrue(noHandler.onTap(0));
	}

	private static ABMapPoint parcelled(ABMapPoint point) {
		Parcel parcel = Parcel.obtain();
		point.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return ABMapPoint.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void pointChecksItsRangeAndTitleAndSurvivesAParcel() {
		// The range limits themselves are valid: -90 to 90 latitude and -180 to 180 longitude.
		ABMapPoint point = new ABMapPoint(-90.0, 180.0, "P", "D");
		point.setTag("T");
		ABMapPoint copy = parcelled(point);
		assertTrue(copy.isValid());
		assertAt(-90000000, 180000000, copy.getPoint());
		assertEquals(Arrays.asList("P", "D", "T"), Arrays.asList(copy.getTitle(), copy.getDescription(), copy.getTag()));
		point.setPoint(90.0, -180.0);
		assertAt(90000000, -180000000, point.getPoint());
		// An empty title makes a point invalid even when it is inside the range.
		assertFalse(new ABMapPoint(1.0, 1.0, "", null).isValid());
		// Just past a limit, the point has no GeoPoint at all.
		assertNull(new ABMapPoint(0, -180.000001, "P", null).getPoint());

		point.setPoint(90.000001, 0);
		assertFalse(point.isValid());
		// An out-of-range point still goes through a Parcel: the title survives and the point
		// stays null.
		copy = parcelled(point);
		assertNull(copy.getPoint());
		assertEquals("P", copy.getTitle());
	}
}
