package com.bralavik.core;

import android.content.Context;

import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utils.ABFileUtils;
import com.bralavik.core.utils.Utils;

import java.io.File;

/**
 * Global class for sharing variables and methods across application
 *
 */
public class Global {
	
	/*
	 * Set to true to enable debug logging
	 */
	private static final boolean DEBUG_LOGGING_ENABLED = false;

	/**
	 * Get the folder where we want to store cache files of this app on the external storage
	 * 
	 * Creates the directory if not exists
	 * @param context Current context
	 * @return Absolute folder path if external storage is writable. Otherwise null
	 */
	public static String getExtAppCachePath(Context context) {
		
		// Stays null when external storage is not writable, so callers must handle a null result.
		String appCachePath = null;
		
		if (ABFileUtils.isExtStorageWritable()) {
			appCachePath = ABFileUtils.getAbsoluteFile(context, "", ABFileUtils.FileStorage.EXT_CACHE);
		}

		if (appCachePath != null) {
			// A false result from createDirectory is only logged. The path is returned either way,
			// so the directory is not guaranteed to exist.
			if (ABFileUtils.createDirectory(appCachePath)) {
				logMsg("getExtAppCachePath. created successfully");
			} else {
				logMsg("getExtAppCachePath. directory creation failed, maybe already exists?");
			}
		} else {
			logMsg("getExtAppCachePath. external storage not available, just return null");
		}

		return appCachePath;
	}

	/**
	 * Get the folder where we want to store cache files of this app on the device.
	 * 
	 * Creates the directory if not exists
	 * @param context Current context
	 * @return Absolute folder path
	 */
	public static String getDefaultAppCachePath(Context context) {
		
		String appCachePath = "";

		// Falls back to internal cache storage when external storage is not writable.
		if (ABFileUtils.isExtStorageWritable()) {
			appCachePath = ABFileUtils.getAbsoluteFile(context, appCachePath, ABFileUtils.FileStorage.EXT_CACHE);
		} else {
			appCachePath = ABFileUtils.getAbsoluteFile(context, appCachePath, ABFileUtils.FileStorage.CACHE);
		}
		
		logMsg("getDefaultAppCachePath. Going to create:" + appCachePath);
		if (ABFileUtils.createDirectory(appCachePath)) {
			logMsg("getDefaultAppCachePath. created successfully");
		} else {
			logMsg("getDefaultAppCachePath. directory creation failed, maybe already exists?");
		}

		return appCachePath;
	}

	/**
	 * Get path to store Application Cache related files for web view for this app
	 * Depending upon external storage availability, choose to use external or internal storage
	 * Creates the directory if not exists
	 * @param context Current Context
	 * @param appConfiguration App configuration
	 * @return Absolute Folder path
	 */
	public static String getWebViewAppCachePath(Context context, AppConfigurationBase appConfiguration) {
		// The folder name is fixed, so every caller shares the one web view app cache folder.
		String appCachePath = "webViewAppCache";
		
		if (ABFileUtils.isExtStorageWritable()) {
			appCachePath = ABFileUtils.getAbsoluteFile(context, appCachePath, ABFileUtils.FileStorage.EXT_CACHE);
		} else {
			appCachePath = ABFileUtils.getAbsoluteFile(context, appCachePath, ABFileUtils.FileStorage.CACHE);
		}

		logMsg("getWebViewAppCachePath. Going to create:" + appCachePath);
		if (ABFileUtils.createDirectory(appCachePath)) {
			logMsg("getWebViewAppCachePath. created successfully");
		} else {
			logMsg("getWebViewAppCachePath. directory creation failed, maybe already exists?");
		}

		return appCachePath;
	}

	/**
	 * Get the name for application cache for web view for this app.
	 * 
	 * The same file name is always used.
	 * 
	 * @param context Current Application Context
	 * @return File Name for application cache db
	 */
	public static String getWebViewAppCacheFileName(Context context) {
		// Fixed name; the context argument does not affect the result.
		return "ApplicationCache.db";
	}

	/**
	 * The path where the webView should store its DB files
	 * @param context Current Application Context
	 * @param appConfiguration App configuration
	 * @return Absolute Folder path
	 */
	public static String getWebViewDBPath(Context context, AppConfigurationBase appConfiguration) {

		// Relative path, e.g. "webview/db" where File.separator is "/".
		String dbPath = "webview" + File.separator + "db";
		
		if (ABFileUtils.isExtStorageWritable()) {
			dbPath = ABFileUtils.getAbsoluteFile(context, dbPath, ABFileUtils.FileStorage.EXT_CACHE);
		} else {
			// Unlike the other paths, the fallback here is DATA rather than CACHE, so the database
			// goes to internal data storage.
			dbPath = ABFileUtils.getAbsoluteFile(context, dbPath, ABFileUtils.FileStorage.DATA);
		}
		logMsg("getWebViewDBPath. Going to create:" + dbPath);
		if (ABFileUtils.createDirectory(dbPath)) {
			logMsg("getWebViewDBPath. created successfully");
		} else {
			logMsg("getWebViewDBPath. directory creation failed, maybe already exists?");
		}
		
		return dbPath;
	}

	/**
	 * Web View Initialization Url
	 * @param appConfiguration For getting AppId
	 * @return Empty App Url
	 */
	public static String getWebViewInitializationUrl(AppConfigurationBase appConfiguration) {
		return Utils.getBralaVikUrl("/android_empty.cfm", appConfiguration);
	}

	private static String getLogTag() {
		return "Global";
	}
	
	private static void logMsg(String message) {
		// Debug messages are dropped while DEBUG_LOGGING_ENABLED is false. Warnings and errors are
		// always passed on.
		if (Global.DEBUG_LOGGING_ENABLED) {
			Utils.logMsg(getLogTag() + ": " + message);
		}
	}
	
	private static void logError(String message) {
		Utils.logError(getLogTag() + ": " + message);
	}
	
	private static void logWarning(String message) {
		Utils.logWarning(getLogTag() + ": " + message);
	}

}
