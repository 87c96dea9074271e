/*
 * Runs the core activity with an app configuration carried in the launching intent. onCreate reads
 * the configuration and disk-cache flag from the extras before calling the base onCreate, so both
 * fields are set before any base code that runs inside it. beforeStartLoading and
 * onConfigurationChanged fill the splash image by the same rule, and beforeStartLoading also sets
 * the title and the action bar logo.
 */
package com.bralavik.core;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.bralavik.core.utilType.ABImage;
import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utilType.AppConfigurationSimple;

/**
 * Use this class when calling AppActivity from within code, and to send AppConfiguration as arguments. 
 */
public class AppActivityFromConfig extends AppActivityBase {
	public static String BUNDLE_KEY_APP_CONFIG = "APP_CONFIGURATION";
	public static String BUNDLE_KEY_USE_DISK_CACHE = "USE_DISK_CACHE";
	
	private AppConfigurationBase mAppConfiguration; // app configuration to use for this app
	private boolean mUseDiskCache; // true to use disk cache in background threads

	/**
	 * Refills the splash image after a configuration change, from the bundled disk cache or from
	 * memory as mUseDiskCache selects.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ImageView splashScreen = (ImageView) findViewById(R.id.imgSplashImageView);
		
		if (mAppConfiguration.getAppSplashScreen() != null) {
			if (mUseDiskCache) {
				ABImage.populateImageViewBundled(mAppConfiguration, splashScreen, "splash.img", mAppConfiguration.getAppSplashScreen());
			} else {
				mAppConfiguration.getAppSplashScreen().populateImageView(splashScreen, ABImage.CacheMethod.MEMORY);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle extras = getIntent().getExtras();

		// The extra must be an AppConfigurationSimple; if the intent has no extras, getExtras()
		// returns null and this line throws.
		mAppConfiguration = (AppConfigurationSimple) extras.getParcelable(BUNDLE_KEY_APP_CONFIG);
		// A missing flag reads as false, so the splash uses the memory cache.
		mUseDiskCache = extras.getBoolean(BUNDLE_KEY_USE_DISK_CACHE);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void beforeStartLoading() {
		ImageView splashScreen = (ImageView) findViewById(R.id.imgSplashImageView);
		
		if (mAppConfiguration.getAppSplashScreen() != null) {
			if (mUseDiskCache) {
				ABImage.populateImageViewBundled(mAppConfiguration, splashScreen, "splash.img", mAppConfiguration.getAppSplashScreen());
			} else {
				mAppConfiguration.getAppSplashScreen().populateImageView(splashScreen, ABImage.CacheMethod.MEMORY);
			}
		}
		
		logMsg("Setting activity title to: " + mAppConfiguration.getAppTitle(this));
		setTitle(mAppConfiguration.getAppTitle(this));
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		if (mAppConfiguration.getAppIcon() != null) {
			// Set logo to the action bar if it is available.
			mAppConfiguration.getAppIcon().getDrawable(this, ABImage.CacheMethod.NONE, null, new ABImage.OnGetDrawableCompleteListener() {
				@Override
				public void onComplete(Drawable result, boolean success) {
					// On failure the action bar keeps whatever logo it already had.
					if (success) {
						actionBar.setLogo(result);
					}
				};
			});
		}
	}

	@Override
	public AppConfigurationBase getAppConfiguration() {
		return mAppConfiguration;
	}

	@Override
	protected String getLogTag() {
		return "AppActivityFromConfig";
	}
	
}
