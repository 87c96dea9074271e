/*
 * Application subclass naming MainActivity as the core's main activity class.
 */
package com.bralavik.app2306703;

import com.bralavik.core.ABApplication;

public class MainApplication extends ABApplication {
	
	@Override
	protected Class getMainActivityClass() {
		return MainActivity.class;
	}
}
