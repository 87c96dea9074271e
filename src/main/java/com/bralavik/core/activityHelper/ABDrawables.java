/*
 * Holds the theme choice that app configurations return to the core.
 */
package com.bralavik.core.activityHelper;

/**
 * Drawables shared by the core screens.
 */
public class ABDrawables {

	/**
	 * Colour theme of the app; a dark theme asks the server for tab-style icons.
	 */
	public enum Theme {
		LIGHT,
		DARK
	}
}
