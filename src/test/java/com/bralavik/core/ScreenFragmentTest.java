/*
 * Robolectric tests of ABFragmentBase's loading indicator and of Global's storage paths. A minimal
 * fragment subclass uses a ProgressBar only when one has been set. The tests add that fragment to
 * a real SherlockFragmentActivity so it has an activity when the dialog is shown. The path test
 * flips the shadow's external storage state and checks each Global path against the context's
 * external or internal directories.
 */
package com.bralavik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralavik.app2306703.AppConfiguration;
import com.bralavik.core.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The loading indicator of an app's screen fragments, and the storage paths of Global. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFragmentTest {

	/**
	 * Uses a ProgressBar only once a test assigns one; until then the base class shows a
	 * ProgressDialog.
	 */
	public static class ScreenFragment extends ABFragmentBase {
		ProgressBar progressBar;

		@Override
		protected String getLogTag() { return "ScreenFragment"; }
		@Override
		protected boolean useProgressBar() { return progressBar != null; }
		@Override
		protected ProgressBar getProgressBar() { return progressBar; }
	}

	private static ScreenFragment addScreen() {
		SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		ScreenFragment screen = new ScreenFragment();
		activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commit();
		// Running the pending transaction attaches the fragment now, so getActivity and getString
		// work in the test.
		activity.getSupportFragmentManager().executePendingTransactions();
		return screen;
	}

	private static ProgressDialog dialog() {
		// Robolectric's record of the last dialog shown is how the test reaches the ProgressDialog
		// the fragment created.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsAndHidesLoadingDialogOrProgressBar() {
		ScreenFragment screen = addScreen();
		screen.showLoadingDialog("Fetching screens");
		ProgressDialog dialog = dialog();
		// The dialog is indeterminate, and the fragment reports it as visible.
		assertTrue(dialog.isShowing() && dialog.isIndeterminate() && screen.isLoadingDialogVisible());
		assertEquals("Fetching screens", shadowOf(dialog).getMessage());
		screen.hideLoadingDialog();
		assertFalse(dialog.isShowing() || screen.isLoadingDialogVisible());

		// A string resource id is resolved to its text before it is shown.
		screen.showLoadingDialog(R.string.download_file_error);
		assertEquals(screen.getString(R.string.download_file_error), shadowOf(dialog()).getMessage());
		screen.showLoadingDialog();
		// The fragment reuses its one dialog; the no-argument form shows it with an empty message.
		assertTrue(dialog() == dialog && dialog.isShowing());
		assertEquals("", shadowOf(dialog).getMessage().toString());

		ScreenFragment withBar = addScreen();
		withBar.progressBar = new ProgressBar(withBar.getActivity());
		// With a bar set, the message is not used: the bar is shown and hidden instead, and no new
		// dialog appears.
		withBar.showLoadingDialog("ignored");
		assertEquals(View.VISIBLE, withBar.progressBar.getVisibility());
		withBar.hideLoadingDialog();
		assertEquals(View.GONE, withBar.progressBar.getVisibility());
		assertTrue(dialog() == dialog);
	}

	@Test
	public void storagePathsFollowExternalStorageState() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		AppConfiguration config = new AppConfiguration();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With external storage mounted, both the external and the default cache path are the
		// external cache dir, and the WebView database sits under it in webview/db.
		assertEquals(context.getExternalCacheDir().getAbsolutePath(), Global.getExtAppCachePath(context));
		assertEquals(context.getExternalCacheDir().getAbsolutePath(), Global.getDefaultAppCachePath(context));
		assertEquals(new File(context.getExternalCacheDir(), "webview/db").getAbsolutePath(), Global.getWebViewDBPath(context, config));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed there is no external path, and every path falls back to internal
		// storage: the cache goes under getCacheDir and the database under getFilesDir.
		assertNull(Global.getExtAppCachePath(context));
		assertEquals(context.getCacheDir().getAbsolutePath(), Global.getDefaultAppCachePath(context));
		File webViewCache = new File(Global.getWebViewAppCachePath(context, config));
		assertEquals(new File(context.getCacheDir(), "webViewAppCache"), webViewCache);
		File webViewDb = new File(Global.getWebViewDBPath(context, config));
		assertEquals(new File(context.getFilesDir(), "webview/db"), webViewDb);
		// Asking for the WebView paths also creates those directories.
		assertTrue(webViewCache.isDirectory() && webViewDb.isDirectory());

		// Reads the same server property with a default, so the check holds whether or not another
		// test has set it.
		assertEquals(System.getProperty(Utils.SETTING_SERVER_URL, "http://127.0.0.1:8080") + "/android_empty.cfm?appId=2306703&coreVersion=111",
				Global.getWebViewInitializationUrl(config));
	}
}
