/*
 * Builds the launcher activity named by the manifest against a local app server and prints what
 * the main screen ends up showing. It polls the main looper until the first screen or an error
 * appears and icons are attached, then prints the application class, bar title, menu tree, splash
 * state and last toast.
 */
package com.bralavik.app2306703;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralavik.core.R;
import com.bralavik.core.TestSupport;
import com.bralavik.core.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/**
 * Starts the app as the phone does, with Robolectric as the host and the app-server stand-in on
 * loopback, and prints what the main screen shows. Not part of the test run:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		AppServer server = new AppServer(AppServer.DEFAULT_DATA);
		// Sets the production server property before the activity is built, so its first request
		// goes to this server.
		System.setProperty(Utils.SETTING_SERVER_URL, server.url());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so this runs whatever activity the manifest
		// marks as launcher.
		Class<SherlockFragmentActivity> launcher = (Class<SherlockFragmentActivity>) Class.forName(launch.getComponent().getClassName());
		SherlockFragmentActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View splash = activity.findViewById(R.id.imgSplashImageView);
		Menu menu = null;
		// Loading ends with the first screen shown (or an error), and the icons once downloaded.
		for (int i = 0; i < 250; i++) {
			// Idling runs main-thread work posted by the load task and the downloader, such as
			// menu updates.
			shadowOf(Looper.getMainLooper()).idle();
			menu = TestSupport.optionsMenu(activity);
			Menu screens = menu.getItem(0).getSubMenu();
			// Loading counts as ended once the splash is no longer visible or any toast has
			// appeared.
			boolean shown = splash.getVisibility() != View.VISIBLE || ShadowToast.getTextOfLatestToast() != null;
			// With no screens there is no icon to wait for, so an empty menu ends the wait as
			// well.
			if (shown && (screens.size() == 0 || screens.getItem(0).getIcon() != null)) {
				break;
			}
			Thread.sleep(20);
		}
		System.out.println("Application: " + app.getClass().getName() + ", launcher activity: " + launcher.getName());
		System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu item: " + menu.getItem(i).getTitle());
			Menu sub = menu.getItem(i).getSubMenu();
			for (int j = 0; sub != null && j < sub.size(); j++) {
				// The trim drops the trailing space the menu titles carry.
				System.out.println("  - " + sub.getItem(j).getTitle().toString().trim() + (sub.getItem(j).getIcon() != null ? " (icon)" : " (no icon)"));
			}
		}
		System.out.println("Splash visible: " + (splash.getVisibility() == View.VISIBLE));
		System.out.println("Error shown: " + ShadowToast.getTextOfLatestToast());
		// Stops the server only on the normal path; an exception above leaves it running.
		server.stop();
	}
}
