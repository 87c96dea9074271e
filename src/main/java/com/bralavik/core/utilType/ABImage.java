/*
 * Fetches an image from its url through ABFileDownloader into a file, decodes it, and answers a
 * listener on the UI thread. With DISK the file path is the cache, and an existing file is used
 * without a request. With NONE or MEMORY a temporary file is used and deleted. MEMORY also keeps
 * decoded drawables in a static table keyed by url. Only the url travels through a Parcel, so the
 * image is fetched again after unparcelling.
 */
package com.bralavik.core.utilType;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bralavik.core.Global;
import com.bralavik.core.utils.ABFileDownloader;
import com.bralavik.core.utils.ABFileUtils;
import com.bralavik.core.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * An image given by its url, fetched in the background.
 */
public class ABImage implements Parcelable {

	public enum CacheMethod {
		NONE, // fetched on every call
		MEMORY, // kept in memory by url
		DISK // kept in the disk file given to getDrawable
	}

	public interface OnGetDrawableCompleteListener {
		void onComplete(Drawable result, boolean success);
	}

	/**
	 * Static and shared by every instance, so two ABImage objects with the same url share one
	 * entry; Hashtable synchronizes each get and put.
	 */
	private static final Hashtable<String, Drawable> sMemoryCache = new Hashtable<String, Drawable>();

	private final String mUrl;

	public ABImage(String url) {
		mUrl = url;
	}

	/**
	 * Fetches the image and answers on the UI thread; a failed fetch or decoding answers null and
	 * false.
	 * @param diskCacheFile absolute file that keeps the image with CacheMethod.DISK
	 */
	public void getDrawable(final Context context, final CacheMethod cacheMethod, String diskCacheFile,
			final OnGetDrawableCompleteListener listener) {
		Drawable cached = sMemoryCache.get(mUrl);
		// The memory table is consulted only for MEMORY; NONE and DISK ignore an entry even when
		// one exists.
		if (cacheMethod == CacheMethod.MEMORY && cached != null) {
			listener.onComplete(cached, true);
			return;
		}
		final boolean keepFile = cacheMethod == CacheMethod.DISK;
		String file = keepFile ? diskCacheFile
				: new File(context.getCacheDir(), "abimage-" + System.nanoTime()).getAbsolutePath();
		ABFileDownloader.getFileDownloader().downloadUsingDiskCache(mUrl, file, new ABFileDownloader.OnDownloadToDiskCompleteListener() {
			@Override
			public void onComplete(boolean success, String diskCacheFile, boolean cancelled) {
				// A missing file gives a null stream and a null bitmap, so failure has one path
				// from here on.
				Bitmap bitmap = success ? getBitmapFromInputStream(ABFileUtils.readFileContentsAsStream(diskCacheFile)) : null;
				// A DISK file that fails to decode is deleted too; otherwise the next call would
				// see it as a disk hit and fail the same way.
				if (!keepFile || bitmap == null) {
					new File(diskCacheFile).delete();
				}
				Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
				if (drawable != null && cacheMethod == CacheMethod.MEMORY) {
					sMemoryCache.put(mUrl, drawable);
				}
				// Success is defined by the drawable, so a download that completes with bytes that
				// don't decode still reports false.
				listener.onComplete(drawable, drawable != null);
			}
		});
	}

	public void populateImageView(ImageView imageView, CacheMethod cacheMethod) {
		getDrawable(imageView.getContext(), cacheMethod, null, showIn(imageView));
	}

	/**
	 * Shows the image from the app's disk cache folder, where it is kept under fileName
	 */
	public static void populateImageViewBundled(AppConfigurationBase appConfiguration, ImageView imageView,
			String fileName, ABImage image) {
		// For app id 7 and fileName "splash.png" the file is <app cache>/7/splash.png, which is
		// also where a first fetch stores it.
		File folder = new File(Global.getDefaultAppCachePath(imageView.getContext()), String.valueOf(appConfiguration.getAppId()));
		image.getDrawable(imageView.getContext(), CacheMethod.DISK, new File(folder, fileName).getAbsolutePath(), showIn(imageView));
	}

	/**
	 * A failed fetch leaves whatever the view already showed.
	 */
	private static OnGetDrawableCompleteListener showIn(final ImageView imageView) {
		return new OnGetDrawableCompleteListener() {
			@Override
			public void onComplete(Drawable result, boolean success) {
				if (success) {
					imageView.setImageDrawable(result);
				}
			}
		};
	}

	/**
	 * @return the decoded image, or null when the stream is null or holds none
	 */
	public static Bitmap getBitmapFromInputStream(InputStream in) {
		if (in == null) {
			return null;
		}
		// The stream is closed whether decoding succeeds, returns null or throws; a close error is
		// only logged.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Utils.logWarning("ABImage: " + e);
			}
		}
	}

	/**
	 * Scales the bitmap to the given size in dp, converted to pixels by the display density
	 */
	public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int widthDp, int heightDp, boolean filter) {
		// With density 2.0, a 48 by 48 dp request gives 96 by 96 pixels; with 1.5, 33 dp becomes
		// 49.5 and rounds to 50.
		float density = context.getResources().getDisplayMetrics().density;
		return Bitmap.createScaledBitmap(bitmap, Math.round(widthDp * density), Math.round(heightDp * density), filter);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The url is the only state, and createFromParcel reads it back in the same single step.
		dest.writeString(mUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ABImage> CREATOR = new Parcelable.Creator<ABImage>() {
		@Override
		public ABImage createFromParcel(Parcel source) {
			return new ABImage(source.readString());
		}
		@Override
		public ABImage[] newArray(int size) {
			return new ABImage[size];
		}
	};
}
