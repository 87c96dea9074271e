package com.bralavik.core;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utilType.AppConfigurationSimple;
import com.bralavik.core.utils.Utils;

/**
 * Class to be overridden in individual apps to show preferences for them.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	public static final String BUNDLE_KEY_APP_CONFIGURATION = "APP_CONFIGURATION";

	private AppConfigurationBase mAppConfiguration = null;
	
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The launching intent must carry an AppConfigurationSimple under
    	// BUNDLE_KEY_APP_CONFIGURATION. With no extras, getExtras() returns null and this
    	// line throws.
    	mAppConfiguration = (AppConfigurationSimple) getIntent().getExtras().getParcelable(BUNDLE_KEY_APP_CONFIGURATION);
		
		// This hook runs before R.xml.preferences is added, so preferences added here appear above
		// the core ones.
		preAddingCorePreferences();
		
    	addPreferencesFromResource(R.xml.preferences);
    	
    	String versionNumber = Utils.getAppVersion(this);
    	String appTitle = getString(R.string.app_label);
    	
    	// These keys must exist in R.xml.preferences; otherwise findPreference returns null and
    	// these calls throw.
    	findPreference("cat_app_info").setTitle(getString(R.string.app_info));
    	findPreference("app_version").setTitle(appTitle);
    	findPreference("app_version").setSummary("v" + versionNumber);
    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	postAddingCorePreferences();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// User clicked the up button on action bar. Close this activity.
			finish();
		}
		// The up button finishes the activity, but the base handler still runs and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Override this in your app to add code before main preferences
	 * are added to this activity
	 */
	protected void preAddingCorePreferences() {
		
	}

	/**
	 * Override this in your app to add code after main preferences
	 * are added to this activity
	 */
	protected void postAddingCorePreferences() {
		
	}
	
	protected AppConfigurationBase getAppConfig() {
		return mAppConfiguration;
	}
}
