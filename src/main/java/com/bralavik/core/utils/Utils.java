/*
 * Logging, url building and small platform helpers. getBralaVikUrl picks the production or dev
 * base url from system properties, falling back to built-in defaults, and appends the app id and
 * core version. Every log line uses one shared tag.
 */
package com.bralavik.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.bralavik.core.utilType.AppConfigurationBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	/**
	 * One tag for every log line, whatever class writes it.
	 */
	private static final String LOG_TAG = "BralaVik";

	/**
	 * Settings (system properties) holding the base URLs of the production and dev app servers.
	 */
	public static final String SETTING_SERVER_URL = "bralavik.server.url";
	public static final String SETTING_DEV_SERVER_URL = "bralavik.devserver.url";
	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
	private static final String DEFAULT_DEV_SERVER_URL = "http://127.0.0.1:8081";

	public static void logMsg(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void logError(String message) {
		Log.e(LOG_TAG, message);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Url of the given path on the app server: the dev server while the app is not ready to submit
	 * and asks for it, else the production one. The app id and core version are appended.
	 */
	public static String getBralaVikUrl(String path, AppConfigurationBase appConfiguration) {
		String baseUrl;
		// The dev server is used only when the app is not ready to submit and asks for it; a ready
		// app always uses production.
		if (!appConfiguration.isAppReadyToSubmit() && appConfiguration.isDevServer()) {
			baseUrl = System.getProperty(SETTING_DEV_SERVER_URL, DEFAULT_DEV_SERVER_URL);
		} else {
			baseUrl = System.getProperty(SETTING_SERVER_URL, DEFAULT_SERVER_URL);
		}
		// For "/getScreens.cfm", app id 7 and core version 111, the result is base +
		// "/getScreens.cfm?appId=7&coreVersion=111"; a path that already has "?" gets "&appId=..."
		// instead.
		return baseUrl + path + (path.contains("?") ? "&" : "?") + "appId=" + appConfiguration.getAppId()
				+ "&coreVersion=" + AppConfigurationBase.getAppCoreVersion();
	}

	public static String encodeURLParam(String param) {
		try {
			// UTF-8 is always supported, so the catch below is not expected to run.
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void showError(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
	}

	/**
	 * The app's version name, from its manifest
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logError("getAppVersion: " + e);
			// Returns "" rather than null when the package is not found.
			return "";
		}
	}
}
