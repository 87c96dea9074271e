/*
 * Snapshots any configuration into plain fields so it can be written to a Parcel and rebuilt in
 * another activity. The public constructor copies each value once. writeToParcel and the private
 * Parcel constructor must use the same field order, and the getters return the snapshot.
 */
package com.bralavik.core.utilType;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralavik.core.activityHelper.ABDrawables;

/**
 * A copy of any app configuration that can travel in an intent's extras.
 */
public class AppConfigurationSimple extends AppConfigurationBase implements Parcelable {

	private int mAppId;
	private String mAppTitle;
	private ABImage mSplashScreen;
	private ABImage mAppIcon;
	private ABDrawables.Theme mTheme;
	private boolean mAppReadyToSubmit;
	private boolean mDevServer;
	private boolean mShowScreenTitle;

	/**
	 * Copies every value of the given configuration; the context resolves its title.
	 */
	public AppConfigurationSimple(Context context, AppConfigurationBase source) {
		mAppId = source.getAppId();
		mAppTitle = source.getAppTitle(context);
		mSplashScreen = source.getAppSplashScreen();
		mAppIcon = source.getAppIcon();
		mTheme = source.getTheme();
		mAppReadyToSubmit = source.isAppReadyToSubmit();
		mDevServer = source.isDevServer();
		mShowScreenTitle = source.showScreenTitle();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	private AppConfigurationSimple(Parcel p) {
		mAppId = p.readInt();
		mAppTitle = p.readString();
		// The ABImage class loader lets the parcel find that class; a null image written by
		// writeParcelable comes back as null.
		mSplashScreen = p.readParcelable(ABImage.class.getClassLoader());
		mAppIcon = p.readParcelable(ABImage.class.getClassLoader());
		// The theme travels as its name, so the enum constants must keep their names for a copy to
		// rebuild.
		mTheme = ABDrawables.Theme.valueOf(p.readString());
		// Booleans travel as ints, 1 for true and 0 for false; any nonzero reads back as true.
		mAppReadyToSubmit = p.readInt() != 0;
		mDevServer = p.readInt() != 0;
		mShowScreenTitle = p.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAppId);
		dest.writeString(mAppTitle);
		dest.writeParcelable(mSplashScreen, flags);
		dest.writeParcelable(mAppIcon, flags);
		dest.writeString(mTheme.name());
		dest.writeInt(mAppReadyToSubmit ? 1 : 0);
		dest.writeInt(mDevServer ? 1 : 0);
		dest.writeInt(mShowScreenTitle ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppConfigurationSimple> CREATOR = new Parcelable.Creator<AppConfigurationSimple>() {
		@Override
		public AppConfigurationSimple createFromParcel(Parcel source) {
			return new AppConfigurationSimple(source);
		}
		@Override
		public AppConfigurationSimple[] newArray(int size) {
			return new AppConfigurationSimple[size];
		}
	};

	@Override
	public int getAppId() { return mAppId; }
	/**
	 * The context is ignored, since the title was resolved when the copy was made.
	 */
	@Override
	public String getAppTitle(Context context) { return mAppTitle; }
	@Override
	public ABImage getAppSplashScreen() { return mSplashScreen; }
	@Override
	public ABImage getAppIcon() { return mAppIcon; }
	@Override
	public ABDrawables.Theme getTheme() { return mTheme; }
	@Override
	public boolean isAppReadyToSubmit() { return mAppReadyToSubmit; }
	@Override
	public boolean isDevServer() { return mDevServer; }
	@Override
	public boolean showScreenTitle() { return mShowScreenTitle; }
}
