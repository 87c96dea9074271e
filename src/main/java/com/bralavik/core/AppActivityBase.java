/*
 * Loads the app's screen list from the app server and turns it into the action bar menu. onCreate
 * wires a main-thread Handler into a MenuHelper, then startLoading fetches and parses the JSON
 * list on a pool thread. On the UI thread it either hands the list to MenuHelper or shows an error
 * toast. MenuHelper answers menu clicks and menu rebuild requests with messages to that Handler,
 * which shows a screen or invalidates the menu. onCreateOptionsMenu and onOptionsItemSelected read
 * mMenuHelper, so it must be built before the first menu pass and before loading starts.
 */
package com.bralavik.core;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.bralavik.core.type.ScreenDetails;
import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utilType.AppConfigurationSimple;
import com.bralavik.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Main screen of an app: loads the app's screens from the app server and lists them in the
 * action bar menu.
 */
public abstract class AppActivityBase extends SherlockFragmentActivity {

	// Messages from the MenuHelper
	private static final int MSG_MENU_CLICK = 1;
	/**
	 * Both codes are passed to MenuHelper in onCreate, so they must stay distinct from each other.
	 */
	private static final int MSG_MENU_INVALIDATE = 2;

	// Menu item ids; the screens take the ids from MENU_ID_FIRST_SCREEN on
	private static final int MENU_ID_SCREENS = 1;
	/**
	 * Ids below MENU_ID_FIRST_SCREEN are reserved for the fixed items, so screen items can never
	 * collide with them.
	 */
	private static final int MENU_ID_SETTINGS = 2;
	private static final int MENU_ID_FIRST_SCREEN = 100;

	/**
	 * Created in onCreate before loading starts; the load callback and both menu methods use it
	 * without a null check.
	 */
	private MenuHelper mMenuHelper;

	/**
	 * Read several times per screen: for the server url, the MenuHelper, titles and the settings
	 * copy.
	 */
	public abstract AppConfigurationBase getAppConfiguration();

	/**
	 * Subclasses override this to prefix their own log lines.
	 */
	protected String getLogTag() {
		return "AppActivityBase";
	}

	protected void logMsg(String message) {
		Utils.logMsg(getLogTag() + ": " + message);
	}

	/**
	 * Runs once the layout is set, before the screens start loading
	 */
	protected void beforeStartLoading() {
	}

	/**
	 * Order matters: the layout must exist before beforeStartLoading runs and before showScreen
	 * looks up the splash view, and the helper must exist before the load result arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity);

		// Built on the UI thread without an explicit Looper, so it binds to the main looper, and
		// every message MenuHelper sends is handled on the UI thread.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_MENU_CLICK) {
					showScreen((ScreenDetails) msg.obj);
				} else if (msg.what == MSG_MENU_INVALIDATE) {
					supportInvalidateOptionsMenu();
				}
				// Returning true marks every message as handled, including unknown codes.
				return true;
			}
		});
		mMenuHelper = new MenuHelper(handler, getAppConfiguration(), MSG_MENU_CLICK, MSG_MENU_INVALIDATE);

		beforeStartLoading();
		// Loading runs last, after the subclass hook has prepared anything the load depends on.
		startLoading();
	}

	private void startLoading() {
		// The server url carries the app id and core version as query parameters.
		final String url = Utils.getBralaVikUrl("/getScreens.cfm", getAppConfiguration());
		// A null result is the failure signal between the background step and onPostExecute.
		new AsyncTask<Void, Void, ArrayList<ScreenDetails>>() {
			@Override
			protected ArrayList<ScreenDetails> doInBackground(Void... params) {
				try {
					// Any network, status or JSON error lands in the catch below, so a partial
					// list is never returned.
					return parseScreens(fetch(url));
				} catch (Exception e) {
					Utils.logError(getLogTag() + ": loading " + url + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<ScreenDetails> screens) {
				// An empty server list is not null: it still reaches setItems and gotoFirstScreen,
				// and no toast is shown.
				if (screens == null) {
					Utils.showError(AppActivityBase.this, R.string.download_file_error);
				} else {
					mMenuHelper.setItems(AppActivityBase.this, screens);
					mMenuHelper.gotoFirstScreen();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns the whole response body as UTF-8 text; any status other than 200 throws, and
	 * onCreate's caller turns that into the error toast.
	 */
	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("status " + connection.getResponseCode());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including the status exception, so the connection is always
			// released.
			connection.disconnect();
		}
	}

	/**
	 * Expects a JSON array of objects; a missing key gives "" for strings and false for
	 * hideFromAndroid, but a non-array body or a non-object element throws.
	 */
	private static ArrayList<ScreenDetails> parseScreens(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		ArrayList<ScreenDetails> screens = new ArrayList<ScreenDetails>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ScreenDetails screen = new ScreenDetails();
			screen.tab_title = item.optString("tab_title");
			screen.iconUrl = item.optString("iconUrl");
			screen.hideFromAndroid = item.optBoolean("hideFromAndroid");
			screens.add(screen);
		}
		return screens;
	}

	/**
	 * Called through MSG_MENU_CLICK, so it always runs on the UI thread.
	 */
	private void showScreen(ScreenDetails screen) {
		AppConfigurationBase appConfiguration = getAppConfiguration();
		// With showScreenTitle true, a screen titled "Contact" makes the bar read "Contact";
		// otherwise the app title is shown whatever screen is picked.
		getSupportActionBar().setTitle(appConfiguration.showScreenTitle() ? screen.tab_title : appConfiguration.getAppTitle(this));
		// Hiding the splash image marks the end of loading; later screens hide it again, which has
		// no further effect.
		findViewById(R.id.imgSplashImageView).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on every invalidate, so the screen items come from MenuHelper's current list
		// each time.
		SubMenu screens = menu.addSubMenu(Menu.NONE, MENU_ID_SCREENS, Menu.NONE, R.string.screens);
		screens.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuHelper.populateSubMenuItems(screens, MENU_ID_FIRST_SCREEN);
		menu.add(Menu.NONE, MENU_ID_SETTINGS, Menu.NONE, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// MenuHelper gets the first chance, so screen ids at or above MENU_ID_FIRST_SCREEN are
		// consumed before the fixed ids are checked.
		if (mMenuHelper.onOptionsItemSelected(itemId)) {
			return true;
		}
		if (itemId == MENU_ID_SETTINGS) {
			Intent intent = new Intent(this, SettingsActivity.class);
			// Intent extras need a Parcelable, so a snapshot copy of the configuration is sent
			// instead of the subclass itself.
			intent.putExtra(SettingsActivity.BUNDLE_KEY_APP_CONFIGURATION, new AppConfigurationSimple(this, getAppConfiguration()));
			startActivity(intent);
			return true;
		}
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
