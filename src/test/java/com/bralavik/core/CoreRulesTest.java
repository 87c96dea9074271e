/*
 * Robolectric tests of three rules. MenuHelper lists only visible screens and claims only the item
 * ids it assigned. DiskCacheIndex deletes files whose entry has run out or that it never indexed.
 * Utils.getBralaVikUrl picks the development server only when the app is not ready to submit and
 * the configuration asks for it.
 */
package com.bralavik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.SubMenu;
import com.android.internal.view.menu.MenuBuilder;
import com.bralavik.app2306703.AppConfiguration;
import com.bralavik.core.type.ScreenDetails;
import com.bralavik.core.utils.ABFileUtils;
import com.bralavik.core.utils.DiskCacheIndex;
import com.bralavik.core.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the main screen's menu and caches rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Builds a bare screen with only the title and the hidden flag that the menu reads.
	 */
	private static ScreenDetails screen(String title, boolean hidden) {
		ScreenDetails screen = new ScreenDetails();
		screen.tab_title = title;
		screen.hideFromAndroid = hidden;
		return screen;
	}

	@Test
	public void menuLeavesOutHiddenScreensAndTakesOnlyItsOwnIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Object> shown = new ArrayList<Object>();
		// Records the object of each message whose what is 1, and any other message as invalidate,
		// so the list shows what the helper posted and in which order.
		Handler handler = new Handler(Looper.getMainLooper(), (Message msg) -> shown.add(msg.what == 1 ? msg.obj : "invalidate"));
		MenuHelper menuHelper = new MenuHelper(handler, new AppConfiguration(), 1, 2);
		ScreenDetails contact = screen("Contact", false);
		// The first screen is hidden, so getFirstScreen skips it and returns Home.
		menuHelper.setItems(activity, new ArrayList<ScreenDetails>(Arrays.asList(screen("Web", true), screen("Home", false), contact)));
		assertEquals("Home", menuHelper.getFirstScreen().tab_title);
		// Before the menu is populated, no id is the menu's: not even 0 or 1
		assertFalse(menuHelper.onOptionsItemSelected(0) || menuHelper.onOptionsItemSelected(1));

		SubMenu subMenu = new MenuWrapper(new MenuBuilder(activity)).addSubMenu("Screens");
		// Ids start at 100 for the first visible screen: Home gets 100 and Contact gets 101, so 99
		// and 102 are outside the menu.
		menuHelper.populateSubMenuItems(subMenu, 100);
		assertEquals(2, subMenu.size());
		// The item title is the screen's title with a trailing space.
		assertEquals("Home ", subMenu.getItem(0).getTitle());
		assertFalse(menuHelper.onOptionsItemSelected(99) || menuHelper.onOptionsItemSelected(102));
		assertTrue(menuHelper.onOptionsItemSelected(101));
		// Selecting an item only posts messages; idling the main looper delivers them, first the
		// invalidate and then the chosen screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("invalidate", contact), shown);
	}

	@Test
	public void diskCacheDeletesExpiredAndUnindexedFiles() throws Exception {
		DiskCacheIndex index = DiskCacheIndex.getCacheIndex(RuntimeEnvironment.getApplication(), ABFileUtils.FileStorage.CACHE, "rules");
		for (String name : new String[] {"expired", "fresh", "unindexed"}) {
			new File(index.getAbsCacheFileName(name)).createNewFile();
		}
		// An entry of 0 is already out of date when checked, while 60 is still current;
		// "unindexed" has no entry at all.
		index.put("expired", 0);
		index.put("fresh", 60);
		for (String name : new String[] {"expired", "fresh", "unindexed"}) {
			// Each call leaves a file in place only if the index holds an entry for it that has
			// not run out.
			index.deleteFileIfExpired(name);
		}
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(new File(index.getAbsCacheFileName("expired")).exists(),
				new File(index.getAbsCacheFileName("fresh")).exists(), new File(index.getAbsCacheFileName("unindexed")).exists()));
		// clearAll also removes files that are still current.
		index.clearAll();
		assertFalse(new File(index.getAbsCacheFileName("fresh")).exists());
	}

	@Test
	public void devServerOnlyWhenNotReadyAndAskedFor() {
		System.setProperty(Utils.SETTING_SERVER_URL, "http://127.0.0.1:1");
		System.setProperty(Utils.SETTING_DEV_SERVER_URL, "http://127.0.0.1:2");
		// Each pair is {ready to submit, dev server}. Only the first pair, not ready and asking
		// for dev, goes to the dev URL.
		boolean[][] cases = {{false, true}, {true, true}, {false, false}};
		String[] expected = {"http://127.0.0.1:2/getImage.cfm?image=a&appId=2306703", "http://127.0.0.1:1/x?appId=2306703", "http://127.0.0.1:1/x?appId=2306703"};
		for (int i = 0; i < cases.length; i++) {
			final boolean[] c = cases[i];
			AppConfiguration config = new AppConfiguration() {
				public boolean isAppReadyToSubmit() { return c[0]; }
				public boolean isDevServer() { return c[1]; }
			};
			// The image path already has a query, so the ids are joined with & there, while /x
			// gets ?. Either way, coreVersion=111 comes last.
			String path = i == 0 ? "/getImage.cfm?image=a" : "/x";
			assertEquals(expected[i] + "&coreVersion=111", Utils.getBralaVikUrl(path, config));
		}
	}
}
