/*
 * Robolectric tests of the settings screen reached from MainActivity's options menu, and of
 * AppConfigurationSimple surviving a Parcel. The first test builds the menu as the window would,
 * selects its second item, and then starts SettingsActivity from the intent MainActivity sent.
 */
package com.bralavik.core;

import static com.bralavik.core.TestSupport.optionsMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.Window;

import com.bralavik.app2306703.AppConfiguration;
import com.bralavik.app2306703.MainActivity;
import com.bralavik.core.activityHelper.ABDrawables;
import com.bralavik.core.utilType.ABImage;
import com.bralavik.core.utilType.AppConfigurationSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsItemOpensAppInfoAndUpCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The settings item is at index 1 of the options menu.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(main).getItem(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		// The intent carries the configuration, so the screen shows the default app title, version
		// v1.0 and app id 2306703.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertEquals("App info", settings.findPreference("cat_app_info").getTitle());
		assertEquals("BralaVik App", settings.findPreference("app_version").getTitle());
		assertEquals("v1.0", settings.findPreference("app_version").getSummary());
		assertEquals(2306703, settings.getAppConfig().getAppId());

		// Selecting the home id, as the action bar's up button does, finishes the screen.
		settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void appConfigurationSimpleKeepsEveryValueThroughParcel() {
		AppConfigurationSimple config = new AppConfigurationSimple(RuntimeEnvironment.getApplication(), new AppConfiguration() {
			public boolean showScreenTitle() { return false; }
			public boolean isAppReadyToSubmit() { return false; }
			public boolean isDevServer() { return true; }
			public ABImage getAppSplashScreen() { return new ABImage("http://127.0.0.1/splash.png"); }
			public ABImage getAppIcon() { return new ABImage("http://127.0.0.1/icon.png"); }
			public ABDrawables.Theme getTheme() { return ABDrawables.Theme.DARK; }
		});
		Parcel parcel = Parcel.obtain();
		config.writeToParcel(parcel, 0);
		// Keeps the raw bytes so the copy can be written again and compared byte for byte.
		byte[] written = parcel.marshall();
		// The read must start from the beginning of the data just written.
		parcel.setDataPosition(0);
		AppConfigurationSimple copy = AppConfigurationSimple.CREATOR.createFromParcel(parcel);

		assertEquals(2306703, copy.getAppId());
		// The copy gives the title without a context; here that is the default, because the
		// anonymous configuration does not override getAppTitle.
		assertEquals("BralaVik App", copy.getAppTitle(null));
		assertEquals(ABDrawables.Theme.DARK, copy.getTheme());
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(copy.showScreenTitle(), copy.isAppReadyToSubmit(), copy.isDevServer()));
		Parcel again = Parcel.obtain();
		copy.writeToParcel(again, 0);
		// Identical bytes show that writing and reading keep every field, not only the ones
		// checked above.
		assertTrue(Arrays.equals(written, again.marshall()));
	}
}
