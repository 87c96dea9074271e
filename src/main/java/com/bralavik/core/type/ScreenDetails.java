/*
 * A mutable record filled by AppActivityBase from each JSON object; icon is never read from JSON.
 */
package com.bralavik.core.type;

import android.graphics.drawable.Drawable;

/**
 * One screen of the app, as the app server lists it. The field names are the keys of the
 * server's JSON.
 */
public class ScreenDetails {
	public String tab_title;
	public String iconUrl;
	public boolean hideFromAndroid;
	public Drawable icon; // menu icon, set once downloaded
}
