package com.bralavik.app2306703;

import com.bralavik.core.utilType.AppConfigurationBase;

/**
 * Per-app settings read by the core. MainActivity hands a fresh instance of this class to the core
 * on each getAppConfiguration call.
 */
public class AppConfiguration extends AppConfigurationBase {

	/*
	 * Set the app id received for your app in this field
	 */
	public int getAppId() {
		return 2306703;
	}
	
	/*
	 * Set whether the action bar should show the screen title or the App title
	 * 
	 * Set to true to show the screen title
	 * Set to false to show the app title
	 */
	public boolean showScreenTitle() {
		return true;
	}
	
	/**
	 * Set BralaVik services to run on dev or prod server
	 */
	public boolean isAppReadyToSubmit() {
		return true;
	}
	
	/**
	 * Used for testing from developer server
	 * Remember to send false to the above method to switch to dev server
	 * return true, to use the dev server
	 */
	public boolean isDevServer() {
		return false;
	}
}
