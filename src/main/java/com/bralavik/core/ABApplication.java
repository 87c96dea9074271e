package com.bralavik.core;

import android.app.Application;

import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utils.Utils;

public abstract class ABApplication extends Application {

	private static final int APP_VER = 111; // App Core version number

	public Class mActivityClass;

	@Override
	public void onCreate() {
		// Both values are set before super.onCreate, so they are already in place while the base
		// Application startup runs.
		AppConfigurationBase.setAppCoreVersion(APP_VER);
		mActivityClass = getMainActivityClass();
		super.onCreate();
	}
	
	protected void logMsg(String message) {
		Utils.logMsg("ABApplication: " + message);
	}
	
	/**
	 * Override with the main activity class in the app being built
	 * @return
	 */
	protected abstract Class getMainActivityClass();
}
