/*
 * Shows a map with the markers passed in the starting intent plus a marker for the device's
 * location, and returns the point whose info bubble the user clicks. onCreate reads the
 * configuration and the points from the extras, builds the map and the bubble, draws the markers,
 * adds the last known location and zooms to fit them. Location updates are requested in onResume
 * and removed in onPause, and each fix replaces the single my-location overlay. A tap on a marker
 * reaches the activity as a handler message from ABMapItemizedOverlay, which opens the bubble over
 * that point and records it; clicking the bubble returns that point and finishes.
 */
package com.bralavik.core.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavik.core.R;
import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utilType.AppConfigurationSimple;
import com.bralavik.core.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class ABMapActivity extends MapActivity {

	/**
	 * Intent extra holding an ArrayList of ABMapPoint to draw as markers; onCreate reads it
	 * without a null check, so callers must supply it.
	 */
	public static final String BUNDLE_KEY_POINTS = "POINTS";
	/**
	 * Result extra that carries the point whose bubble was clicked; it is absent when no point had
	 * been selected.
	 */
	public static final String BUNDLE_CLICKED_POINT = "CLICKED_POINT";
	/**
	 * Intent extra holding the app configuration parcelable, which onCreate casts to
	 * AppConfigurationSimple and uses to choose the layout.
	 */
	public static final String BUNDLE_KEY_APP_CONFIGURATION = "APP_CONFIGURATION";
	
	/**
	 * Location updates are requested no more often than every 1000 ms and only after a move of at
	 * least 10 metres.
	 */
	private static final int MIN_LOCATION_UPDATE_INTERVAL_MS = 1000;
	private static final int MIN_LOCATION_UPDATE_DISTANCE_METERS = 10;
	
	/**
	 * Selects the marker drawable in addPoints: the location icon for the device position, the
	 * marker icon for points from the intent.
	 */
	private enum PointType {
		MY_LOCATION,
		MARKER
	};
	
	/**
	 * Receives fixes between onResume and onPause and redraws the my-location marker, replacing
	 * the previous one rather than stacking a new overlay per fix.
	 */
	private class ABLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			logMsg("onLocationChanged triggerred");
			showCurrentLocation(getMyLocationABMarker(location));
			// Forces a redraw so the swapped overlay appears without waiting for another map
			// event.
			mMapView.invalidate();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Created in onCreate on the main thread, so overlay taps sent here run showBubble on the UI
	 * thread, where views may be changed.
	 */
	public class MapsActivityHandler extends Handler {
		public static final int MSG_ON_OVERLAY_TAP = 1;
		
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are ignored here and passed on to the base Handler.
			switch (msg.what) {
				case MSG_ON_OVERLAY_TAP:
					showBubble((ABMapPoint) msg.obj);
					break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	
	/**
	 * Only read in onCreate, to pick the release or debug layout.
	 */
	private AppConfigurationBase mAppConfiguration;
	
	private MapsActivityHandler mUiHandler;
	private ABLocationListener mLocationListener;
	private MapView mMapView;
	private LocationManager mLocationManager;
	private Activity mActivity;
	
	/**
	 * Info popup inflated once in createBubblePopup and reused for every tap; showBubble moves it
	 * by removing and re-adding it to the map view.
	 */
	LinearLayout mBubble = null;
	/**
	 * Overlay that holds just the device-location marker, kept so the next fix can remove it
	 * before adding its replacement.
	 */
	private Overlay mCurrentLocationOverlay = null;
	/**
	 * Last tapped point; the bubble click handler returns it as the activity result.
	 */
	private ABMapPoint mSelectedPoint = null;
	
	 /** controller to change map (eg zoom and position) */
    private MapController mMapController;
    
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stays false when the base onCreate fails because the Google Maps library classes are
		// missing, in which case the error is shown, the activity finishes and no setup below
		// runs.
		boolean mapApiInstalled = false;
		try {
			super.onCreate(savedInstanceState);
			
			mapApiInstalled = true;
		} catch (NoClassDefFoundError e) {
			// necesario instalar el API libs Goggle Maps
			Utils.showError(ABMapActivity.this, R.string.mapGoogleApiNotInstalled);
			finish();
		}
		
		if (mapApiInstalled) {
			final Bundle extras = getIntent().getExtras();
			
			mAppConfiguration = (AppConfigurationSimple) extras.getParcelable(BUNDLE_KEY_APP_CONFIGURATION);
			// Release and debug builds use different layouts; both must contain the mapView and
			// the views the bubble looks up.
			if (mAppConfiguration.isAppReadyToSubmit()) {
				setContentView(R.layout.map_activity_release);
			} else {
				setContentView(R.layout.map_activity_debug);
			}
			
			// Configuracion general de la actividad
			mActivity = this;
			// Must exist before addPoints, because each overlay keeps this handler to report taps.
			mUiHandler = new MapsActivityHandler();
			mLocationListener = new ABLocationListener();
			
			// Creacion y configuracion del mapa
			mMapView = (MapView) findViewById(R.id.mapView);
			mMapView.setBuiltInZoomControls(true);
			mMapView.setSatellite(false);
			mMapController = mMapView.getController();
			
			// Creacion del popup grafico
			createBubblePopup();
			
			// Inicio localizador GPS		
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			// get markers from the intent extras
			ArrayList<ABMapPoint> points = extras.getParcelableArrayList(BUNDLE_KEY_POINTS);
			
			// The markers overlay copies each point into its own list, so later changes to the
			// points list do not affect what is drawn.
			addPoints(points, PointType.MARKER);
			
			// list of points in the map to submit to zoomAndCenterMapToFitPoints function
			ArrayList<ABMapPoint> routePoints = (ArrayList<ABMapPoint>) points.clone();
			
			ABMapPoint myLocationMarker = getLastLocation();
			if (myLocationMarker != null) {
				showCurrentLocation(myLocationMarker);
				// With zero or one marker, the device location joins the fit so the map frames
				// both; with two or more, only the markers set the view.
				if (routePoints.size() <= 1) {
					routePoints.add(myLocationMarker);
				}
			}
			
			// fit all the points on the screen
			zoomAndCenterMapToFitPoints(routePoints);
			
		}
	}
	
	/**
	 * Must run after mMapView is set, since the bubble is inflated with the map view as parent for
	 * its layout params.
	 */
	private void createBubblePopup() {
		LayoutInflater inflater = getLayoutInflater();
		// Passing false inflates the view without attaching it; showBubble adds it to the map only
		// when a point is tapped.
		mBubble = (LinearLayout) inflater.inflate(R.layout.map_bubble, mMapView, false);
		
		ImageButton bubbleClose = (ImageButton) mBubble.findViewById(R.id.bubbleclose);
		bubbleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation fadeout = AnimationUtils.loadAnimation(mActivity, R.anim.fadeout);
				mBubble.startAnimation(fadeout);
				// Hidden at once while the fade-out plays on it, so it stops taking clicks
				// immediately.
				mBubble.setVisibility(View.GONE);
			}
		});
		
		View mapBubbleVisible = mBubble.findViewById(R.id.mapBubbleVisible);
		mapBubbleVisible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enviar evento notificando si se pulso sobre la burbuja
				Intent resultIntent = new Intent();
				Bundle resultBundle = new Bundle();
                // When no marker has been tapped the result still carries RESULT_OK, but with an
                // empty bundle.
                if (mSelectedPoint != null) {
                	resultBundle.putParcelable(BUNDLE_CLICKED_POINT, mSelectedPoint);
                }
                
                resultIntent.putExtras(resultBundle);
                setResult(RESULT_OK, resultIntent);
                
                logMsg("mapBubble clicked, going to close activity");
                ABMapActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the GPS listener while the activity is not visible; onResume registers it again.
		mLocationManager.removeUpdates(mLocationListener);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Chosen again on every resume, so a provider enabled while paused is picked up; with none
		// enabled no updates are requested.
		String provider = getBestProvider();
		if (provider != null) {
			mLocationManager.requestLocationUpdates(provider, MIN_LOCATION_UPDATE_INTERVAL_MS, 
				MIN_LOCATION_UPDATE_DISTANCE_METERS, mLocationListener);
		}	
	}

	/**
	 * MapActivity requires this; false reports that no route is shown on the map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Returns the best enabled provider's cached fix as a my-location point, or null if no
	 * provider is enabled or it has no fix yet.
	 */
	private ABMapPoint getLastLocation() {
		ABMapPoint currentLocation = null;
		
		String provider = getBestProvider();
		if (provider != null) {
			Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null) {
				currentLocation = getMyLocationABMarker(lastKnownLocation);
			}
		}
		
		return currentLocation;
	}
	
	private ABMapPoint getMyLocationABMarker(Location location) {
		return new ABMapPoint(location, 
				getResources().getString(R.string.mapMyLocationMarkerTitle), 
				getResources().getString(R.string.mapMyLocationMarkerContents));
	}
	
	/**
	 * Asks for a fine-accuracy provider with any power use; the true flag limits the choice to
	 * enabled providers, so it can return null.
	 */
	private String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		return mLocationManager.getBestProvider(criteria, true);
	}
	
	/**
	 * Removes the previous my-location overlay first, so at most one device marker is on the map.
	 */
	private void showCurrentLocation(ABMapPoint location) {
		
		if (mCurrentLocationOverlay != null) {
			logMsg("showCurrentLocation mCurrentLocationOverlay is not null, trying to remove overaly");
			List<Overlay> overlays = mMapView.getOverlays();
			overlays.remove(mCurrentLocationOverlay);
		}
		
		logMsg("showCurrentLocation mCurrentLocationOverlay showing location");
		ArrayList<ABMapPoint> currentLocationPoints = new ArrayList<ABMapPoint>();
		currentLocationPoints.add(location);
		
		// The returned overlay is kept so the next call can remove it.
		mCurrentLocationOverlay = addPoints(currentLocationPoints, PointType.MY_LOCATION);
	}

	/**
	 * Fills the bubble with the point's title and optional description, pins it above the point,
	 * then pans the map so the bubble is centred and fades it in once the pan ends.
	 */
	private void showBubble(ABMapPoint tappedPoint) {
		// Remover el punto, cambiar los datos y añadirlo de nuevo en el punto elegido
		mMapView.removeView(mBubble);
		
		// Quitar el punto visible previamente (por si acaso)
		mBubble.setVisibility(View.GONE);
		
		TextView txtTitle = (TextView) mBubble.findViewById(R.id.mapPointTitle);
		TextView txtContents = (TextView) mBubble.findViewById(R.id.mapPointContents);
		
		txtTitle.setText(tappedPoint.getTitle());
		// A null or empty description hides the second text line, so the bubble shows only the
		// title.
		if (tappedPoint.getDescription() != null && !tappedPoint.getDescription().isEmpty()) {
			txtContents.setText(tappedPoint.getDescription());
			txtContents.setVisibility(View.VISIBLE);
		} else {
			txtContents.setVisibility(View.GONE);
		}
		
		// Bottom-centre gravity anchors the bubble's bottom edge at the geo point, so it sits just
		// above the marker.
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
				tappedPoint.getPoint(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mBubble.setLayoutParams(params);
		
		mMapView.addView(mBubble);
		// Measuring after addView gives the bubble a measured height, which the pan target below
		// relies on.
		mMapView.measure(
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		// Runnable para hacer visible el popup despues de terminar de mover el mapa
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Animation fadein = AnimationUtils.loadAnimation(mActivity, R.anim.fadein);
				mBubble.setVisibility(View.VISIBLE);
				mBubble.startAnimation(fadein);						
			}
		};
		
		// Centrar el mapa en el punto dado y hacer visible la burbuja
		Projection proj = mMapView.getProjection();
		Point p = new Point();
		proj.toPixels(tappedPoint.getPoint(), p);
		// Moves the pan target up by half the bubble height so the bubble's middle, not the
		// marker, ends at the centre; e.g. a marker at pixel (240, 400) with a 120 px bubble gives
		// target (240, 340).
		p.offset(0, -(mBubble.getMeasuredHeight() / 2));
		GeoPoint target = proj.fromPixels(p.x, p.y);
		// The runnable runs when the pan animation finishes, so the bubble fades in only after the
		// map stops moving.
		mMapView.getController().animateTo(target, r);
		
		mSelectedPoint = tappedPoint;
	}

	/**
	 * Zooms and centres the map on the bounding box of the points in microdegrees: for (40.0,
	 * -3.7) and (41.0, -3.5) the span is 1,000,000 by 200,000 and the centre (40,500,000,
	 * -3,600,000). A single point, or several at the same spot, use a fixed zoom and centre on the
	 * first; an empty list leaves the map unchanged.
	 */
	public void zoomAndCenterMapToFitPoints(ArrayList<ABMapPoint> routePoints) {
		
		// calculate the min and max lat/lng of all the points
		int minLatitude = (int)(ABMapPoint.MAX_LATITUDE * 1000000) + 1000000;
		// Start values lie 1 degree beyond the valid ranges (e.g. min latitude 91,000,000, max
		// latitude -91,000,000), so the first valid point always replaces them.
		int maxLatitude = (int)(ABMapPoint.MIN_LATITUDE * 1000000)- 1000000;
		int minLongitude = (int)(ABMapPoint.MAX_LONGITUDE * 1000000) + 1000000;
		int maxLongitude = (int)(ABMapPoint.MIN_LONGITUDE * 1000000) - 1000000;

		// Points must have a non-null GeoPoint here, or reading their coordinates throws.
		if (routePoints.size() > 1) { 
			for (int i = 0; i < routePoints.size(); i++) {
				
				if (routePoints.get(i).getPoint().getLatitudeE6() < minLatitude)
					minLatitude = routePoints.get(i).getPoint().getLatitudeE6();
				
				if (routePoints.get(i).getPoint().getLatitudeE6() > maxLatitude)
					maxLatitude = routePoints.get(i).getPoint().getLatitudeE6();
				
				if (routePoints.get(i).getPoint().getLongitudeE6() < minLongitude)
					minLongitude = routePoints.get(i).getPoint().getLongitudeE6();
				
				if (routePoints.get(i).getPoint().getLongitudeE6() > maxLongitude)
					maxLongitude = routePoints.get(i).getPoint().getLongitudeE6();
			}
		}

		// calculate the center of the geopoint
		if (routePoints.size() > 1 && (maxLatitude != minLatitude || maxLongitude != minLongitude)) {
			
			// Zoom to map calculado para la ruta
			mMapController.zoomToSpan(
					maxLatitude - minLatitude, 
					maxLongitude - minLongitude);
			
			// Cambiar el centro de rotacion al mapa calculado para la ruta
			mMapController.animateTo(
					new GeoPoint( 
							(maxLatitude + minLatitude) / 2, 
							(maxLongitude + minLongitude) / 2));
		} else if (routePoints.size() > 0) {
			// A single spot has no span to fit, so a fixed zoom level of 10 is used.
			mMapController.setZoom(10);
			mMapController.animateTo(routePoints.get(0).getPoint());
		}
		
	}

	/**
	 * Builds one overlay with the icon for the given type, fills it with the points in list order
	 * and appends it to the map's overlays, returning it so the caller can remove it later.
	 */
	public Overlay addPoints(ArrayList<ABMapPoint> points, PointType pointType) {
		Drawable markerImage;
		if (pointType == PointType.MARKER) {
			markerImage = getResources().getDrawable(R.drawable.map_marker);
		}
		else {
			markerImage = getResources().getDrawable(R.drawable.map_location);
		}
		
		// The handler lets the overlay report marker taps back to this activity.
		ABMapItemizedOverlay pointsOverlays = new ABMapItemizedOverlay(markerImage, mUiHandler);
		List<Overlay> overlays = mMapView.getOverlays();
		for (int i = 0; i < points.size(); i++) {
			pointsOverlays.addPoint(points.get(i));
		}
		overlays.add(pointsOverlays);
		
		return pointsOverlays;
	}
	
	private String getLogTag() { return "ABMapActivity"; }
    
    /**
     * Every log line is prefixed with the class tag so messages from this screen can be filtered.
     */
    private void logMsg(String msg) { Utils.logMsg(getLogTag() + ": " + msg); }
    private void logError(String msg) { Utils.logError(getLogTag() + ": " + msg); }
    private void logWarning(String msg) { Utils.logWarning(getLogTag() + ": " + msg); }
}
