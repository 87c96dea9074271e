/*
 * Helpers for Robolectric tests. waitUntil polls a condition up to 500 times, 20 ms apart, which
 * is about ten seconds, and runs the main looper's queued work before every check so that results
 * posted by background threads are seen. optionsMenu fills a fresh MenuBuilder through
 * onCreatePanelMenu.
 */
package com.bralavik.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and builds the options menu as the window does. */
public class TestSupport {

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	public static Menu optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}
}
