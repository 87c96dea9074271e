/*
 * Downloads a url into a given absolute file on a new thread and reports the result on the main
 * thread. A file already at the path counts as a hit, and no request is made. The body is written
 * to a ".part" sibling and renamed into place only when complete, so the target path never holds a
 * half-written file.
 */
package com.bralavik.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into a disk cache on a background thread.
 */
public class ABFileDownloader {

	public interface OnDownloadToDiskCompleteListener {
		void onComplete(boolean success, String diskCacheFile, boolean cancelled);
	}

	private static ABFileDownloader sFileDownloader = null;

	/**
	 * Synchronized lazy creation, so every caller in the process shares one instance.
	 */
	public static synchronized ABFileDownloader getFileDownloader() {
		if (sFileDownloader == null) {
			sFileDownloader = new ABFileDownloader();
		}
		return sFileDownloader;
	}

	/**
	 * A file already at absFile is a hit; else the url is fetched into it. The listener runs on
	 * the UI thread.
	 */
	public void downloadUsingDiskCache(final String url, final String absFile, final OnDownloadToDiskCompleteListener listener) {
		// Both the hit and the fetched results are posted to the main looper, so the listener
		// always runs on the UI thread and never inside this call.
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		// Existence alone is the hit test; no age or size is checked here.
		if (new File(absFile).exists()) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(true, absFile, false);
				}
			});
			return;
		}
		// Each call starts its own thread; there is no queue or limit on parallel downloads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = download(url, new File(absFile));
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The shown code never reports cancelled as true.
						listener.onComplete(success, absFile, false);
					}
				});
			}
		}).start();
	}

	/**
	 * GETs the url into the file through a partial file, so nothing is left when it fails
	 */
	private static boolean download(String url, File file) {
		// For "/c/7/a.png" the partial file is "/c/7/a.png.part".
		File partFile = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			// Creates missing folders so a fresh cache path can be written on the first download.
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.logWarning("ABFileDownloader: " + url + " answered " + connection.getResponseCode());
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			// The rename makes the complete file visible in one step; a failed rename reports
			// false.
			return partFile.renameTo(file);
		} catch (IOException e) {
			Utils.logError("ABFileDownloader: " + url + " failed: " + e);
			return false;
		} finally {
			// After a successful rename the partial file is gone and this does nothing; on any
			// failure it removes what was written.
			partFile.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
