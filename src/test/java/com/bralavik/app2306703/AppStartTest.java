/*
 * Checks the start-up path: the application sets core version 111 and names MainActivity, and the
 * manifest's launch intent builds that activity with an action bar.
 */
package com.bralavik.app2306703;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.bralavik.core.utilType.AppConfigurationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void hostCreatesApplicationAndLaunchesMainActivityWithActionBar() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// The application must have set the static core version before any test code runs.
		assertEquals(111, AppConfigurationBase.getAppCoreVersion());
		assertEquals(MainActivity.class, app.mActivityClass);

		// The launch intent comes from the manifest, so a wrong launcher entry fails here even
		// when the application is right.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertNotNull(activity.getSupportActionBar());
	}
}
