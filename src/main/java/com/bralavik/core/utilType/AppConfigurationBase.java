/*
 * Declares what the core reads from an app: its id, server and title choices, and optional images
 * and theme, with defaults for the optional ones. A static core version, shared by every
 * configuration, is sent to the server with each url.
 */
package com.bralavik.core.utilType;

import android.content.Context;

import com.bralavik.core.R;
import com.bralavik.core.activityHelper.ABDrawables;

/**
 * Settings of one app, read by the core. Apps extend this class.
 */
public abstract class AppConfigurationBase {

	/**
	 * Static, so it is global to the process and reads 0 until setAppCoreVersion is called.
	 */
	private static int sAppCoreVersion = 0; // set by ABApplication at startup

	public static void setAppCoreVersion(int version) {
		sAppCoreVersion = version;
	}

	public static int getAppCoreVersion() {
		return sAppCoreVersion;
	}

	public abstract int getAppId();

	public abstract boolean showScreenTitle();

	public abstract boolean isAppReadyToSubmit();

	public abstract boolean isDevServer();

	/**
	 * The optional values default to no splash image, no icon, the app label string as title and
	 * the light theme.
	 */
	public ABImage getAppSplashScreen() {
		return null;
	}

	public ABImage getAppIcon() {
		return null;
	}

	public String getAppTitle(Context context) {
		return context.getString(R.string.app_label);
	}

	public ABDrawables.Theme getTheme() {
		return ABDrawables.Theme.LIGHT;
	}
}
