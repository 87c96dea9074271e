/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: the base activity for screens holding a MapView. */
package com.google.android.maps;

import android.app.Activity;

/**
 * The real class also sets up the map's services; this one adds nothing.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
