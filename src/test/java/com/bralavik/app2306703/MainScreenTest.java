/*
 * Drives MainActivity against a local app server and waits for loading and icon downloads to end.
 * Each test points the production server setting at a new server with chosen data, then checks
 * menu titles, icons, the action bar title, the splash view and the error toast. The cache test
 * counts server image requests to tell disk hits from fresh downloads.
 */
package com.bralavik.app2306703;

import static com.bralavik.core.TestSupport.optionsMenu;
import static com.bralavik.core.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;

import com.bralavik.core.MenuHelper;
import com.bralavik.core.R;
import com.bralavik.core.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// The static cache is cleared before each server start, so no state carries over between
		// tests.
		MenuHelper.clearCache();
		startServer(AppServer.DEFAULT_DATA);
	}

	private void startServer(File data) throws Exception {
		server = new AppServer(data);
		// Every later request url uses this server, since Utils reads the property on each call.
		System.setProperty(Utils.SETTING_SERVER_URL, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts MainActivity and waits until its screens are loaded and the icon downloads ended. */
	private MainActivity start(int expectedDownloads) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for a title, at least the expected image requests, two menu screens and icons. A
		// failed download still counts as a request, so the wait ends on errors too.
		waitUntil(() -> activity.getSupportActionBar().getTitle() != null && server.imageRequests.get() >= expectedDownloads
				&& screens(activity).size() == 2 && iconsShown(screens(activity)));
		return activity;
	}

	private static SubMenu screens(MainActivity activity) {
		return optionsMenu(activity).getItem(0).getSubMenu();
	}

	// Icons are attached all at once, when every download has ended.
	private static boolean iconsShown(Menu screens) {
		// Checking only the first item is enough while icons arrive together.
		return screens.getItem(0).getIcon() != null;
	}

	@Test
	public void listsVisibleScreensWithIconsAndShowsThePickedOne() throws Exception {
		MainActivity activity = start(2);
		Menu screens = screens(activity);
		// The menu titles carry a trailing space, while the bar title below does not.
		assertEquals("Home ", screens.getItem(0).getTitle());
		assertEquals("Contact ", screens.getItem(1).getTitle());
		assertNotNull(screens.getItem(1).getIcon());
		assertEquals("Home", activity.getSupportActionBar().getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.imgSplashImageView).getVisibility());

		// The pick reaches the title asynchronously, so the test waits instead of asserting at
		// once.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, screens.getItem(1));
		waitUntil(() -> "Contact".equals(activity.getSupportActionBar().getTitle()));
	}

	@Test
	public void missingIconEndsDownloadsWithErrorAndNoIcon() throws Exception {
		// Restarts with a folder that holds home.png only, plus a screen list naming it and a
		// missing lost.png.
		server.stop();
		File data = Files.createTempDirectory("appserver").toFile();
		Files.copy(new File(AppServer.DEFAULT_DATA, "home.png").toPath(), new File(data, "home.png").toPath());
		Files.write(new File(data, "2306703.json").toPath(),
				"[{\"tab_title\":\"Home\",\"iconUrl\":\"home.png\"},{\"tab_title\":\"Lost\",\"iconUrl\":\"lost.png\"}]".getBytes());
		startServer(data);

		// Two requests are expected: one succeeds and one fails.
		Menu screens = screens(start(2));
		assertNull(screens.getItem(1).getIcon());
		// The failed icon shows the same download error toast as a failed screen list.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_file_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondStartFindsIconsInDiskCacheUntilCleared() throws Exception {
		MainActivity activity = start(2);
		// The static cache is cleared between starts, so icons can come only from disk; the count
		// staying at 2 shows no new request.
		MenuHelper.clearCache();
		Menu screens = screens(start(2));
		assertNotNull(screens.getItem(1).getIcon());
		assertEquals(2, server.imageRequests.get());

		// After clearCachedData removes the disk copies, the next start must download both icons
		// again, making 4 requests in all.
		new MenuHelper(new Handler(Looper.getMainLooper()), new AppConfiguration(), 1, 2).clearCachedData(activity);
		MenuHelper.clearCache();
		start(4);
	}
}
