/*
 * Robolectric tests for the activity that builds its start screen from an AppConfigurationSimple
 * passed in its intent, with every image served by a local AppServer. Each test starts a fresh
 * server first and stops it afterwards, and points Utils.SETTING_SERVER_URL at it so the app's
 * requests reach it. The start helper fills the intent with a configuration whose splash and icon
 * are image URLs on that server, adds the disk-cache flag, and runs the activity through setup.
 * Tests then poll with waitUntil until the background downloads have landed.
 */
package com.bralavik.core;

import static com.bralavik.core.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.bralavik.app2306703.AppConfiguration;
import com.bralavik.core.utilType.ABImage;
import com.bralavik.core.utilType.AppConfigurationSimple;
import com.bralavik.core.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityFromConfigTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(AppServer.DEFAULT_DATA);
		System.setProperty(Utils.SETTING_SERVER_URL, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ActivityController<AppActivityFromConfig> start(final String splash, boolean useDiskCache) {
		// Every image is fetched at 64 by 64 pixels with the file name appended, so "missing.png"
		// in the failure test gives a splash that never loads.
		final String images = server.url() + "/getImage.cfm?iWidth=64&iHeight=64&image=";
		AppConfigurationSimple config = new AppConfigurationSimple(RuntimeEnvironment.getApplication(), new AppConfiguration() {
			public boolean showScreenTitle() { return false; }
			public String getAppTitle(android.content.Context context) { return "Config App"; }
			public ABImage getAppSplashScreen() { return new ABImage(images + splash); }
			public ABImage getAppIcon() { return new ABImage(images + "icon.png"); }
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivityFromConfig.class)
				.putExtra(AppActivityFromConfig.BUNDLE_KEY_APP_CONFIG, config)
				.putExtra(AppActivityFromConfig.BUNDLE_KEY_USE_DISK_CACHE, useDiskCache);
		return Robolectric.buildActivity(AppActivityFromConfig.class, intent).setup();
	}

	private static ImageView splash(AppActivityFromConfig activity) {
		return (ImageView) activity.findViewById(R.id.imgSplashImageView);
	}

	@Test
	public void memoryModeShowsSplashTitleUpButtonAndReloadsOnRotation() throws Exception {
		ActivityController<AppActivityFromConfig> controller = start("splash.png", false);
		AppActivityFromConfig activity = controller.get();
		// The two requests are the splash and the icon; waiting for both keeps a late icon request
		// from being counted after the rotation below.
		waitUntil(() -> splash(activity).getDrawable() != null && server.imageRequests.get() == 2);
		assertEquals("Config App", activity.getTitle());
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Clearing the drawable first makes the later wait prove that the image was set again
		// after the rotation.
		splash(activity).setImageDrawable(null);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The same instance means the activity handled the configuration change itself instead of
		// being recreated.
		assertTrue(activity == controller.get());
		waitUntil(() -> splash(activity).getDrawable() != null);
		assertEquals(2, server.imageRequests.get()); // the splash came from memory
	}

	@Test
	public void diskModeKeepsSplashForStartWithoutServer() throws Exception {
		AppActivityFromConfig activity = start("splash.png", true).get();
		// The splash is written under the default cache path, in a folder named for app id
		// 2306703.
		File file = new File(Global.getDefaultAppCachePath(activity), "2306703/splash.img");
		waitUntil(() -> splash(activity).getDrawable() != null && file.exists());

		// With the server gone, the second start can only get its splash from that file.
		server.stop();
		AppActivityFromConfig again = start("splash.png", true).get();
		waitUntil(() -> splash(again).getDrawable() != null);
	}

	@Test
	public void failedSplashLeavesViewEmpty() throws Exception {
		AppActivityFromConfig activity = start("missing.png", false).get();
		waitUntil(() -> server.imageRequests.get() == 2);
		// Gives the failing download time to finish off the main thread before its result is
		// checked.
		Thread.sleep(200);
		waitUntil(() -> true); // runs what the downloads posted
		assertNull(splash(activity).getDrawable());
		assertFalse(activity.isFinishing());
	}
}
