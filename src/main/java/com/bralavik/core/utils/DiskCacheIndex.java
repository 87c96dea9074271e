/*
 * Tracks when each file in a cache folder expires, persisting the table as a properties file named
 * ".index" in that folder. getCacheIndex hands out one instance per absolute folder, and the
 * constructor loads any earlier table. put and deleteFileIfExpired update the table and save it;
 * clearAll empties the folder and the table. All changes go through synchronized methods, so one
 * instance serializes its callers.
 */
package com.bralavik.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * A folder of cached files with the time each expires, kept in an index file in that folder so
 * that it survives a restart. One instance per folder.
 */
public class DiskCacheIndex {

	private static final String INDEX_FILE_NAME = ".index";
	/**
	 * Keyed by absolute folder path, so different name and storage pairs that resolve to one
	 * folder share an instance.
	 */
	private static final HashMap<String, DiskCacheIndex> sIndexes = new HashMap<String, DiskCacheIndex>();

	private final File mFolder;
	private final Properties mExpiryTimes = new Properties(); // file name -> expiry time in ms

	/**
	 * Synchronized so two callers asking for the same folder at once still get a single instance.
	 */
	public static synchronized DiskCacheIndex getCacheIndex(Context context, ABFileUtils.FileStorage storage, String name) {
		String folder = ABFileUtils.getAbsoluteFile(context, name, storage);
		DiskCacheIndex index = sIndexes.get(folder);
		if (index == null) {
			index = new DiskCacheIndex(new File(folder));
			sIndexes.put(folder, index);
		}
		return index;
	}

	private DiskCacheIndex(File folder) {
		mFolder = folder;
		mFolder.mkdirs();
		// A missing or unreadable index is the normal first run; the table then starts empty.
		try (InputStream in = new FileInputStream(new File(mFolder, INDEX_FILE_NAME))) {
			mExpiryTimes.load(in);
		} catch (IOException e) {
			Utils.logMsg("DiskCacheIndex: no index yet in " + mFolder);
		}
	}

	/**
	 * Records that the file expires durationSec seconds from now
	 */
	public synchronized void put(String file, int durationSec) {
		// The long multiply avoids int overflow: 60 seconds at now T stores T + 60000 ms.
		mExpiryTimes.setProperty(file, String.valueOf(System.currentTimeMillis() + durationSec * 1000L));
		save();
	}

	/**
	 * Deletes the file when it has expired, or when the index holds no expiry time for it
	 */
	public synchronized void deleteFileIfExpired(String file) {
		String expiry = mExpiryTimes.getProperty(file);
		// A file with no entry counts as expired, so any file added without put is deleted on its
		// first check.
		if (expiry == null || Long.parseLong(expiry) <= System.currentTimeMillis()) {
			new File(mFolder, file).delete();
			// The index is rewritten only when an entry was actually removed.
			if (mExpiryTimes.remove(file) != null) {
				save();
			}
		}
	}

	public String getAbsCacheFileName(String file) {
		return new File(mFolder, file).getAbsolutePath();
	}

	public synchronized void clearAll() {
		// The index file lives in this folder, so it is deleted as well; the next put writes a new
		// one.
		File[] files = mFolder.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		mExpiryTimes.clear();
	}

	/**
	 * Callers are the synchronized methods, so the table can't change while it is being written.
	 */
	private void save() {
		try (OutputStream out = new FileOutputStream(new File(mFolder, INDEX_FILE_NAME))) {
			mExpiryTimes.store(out, null);
		} catch (IOException e) {
			Utils.logError("DiskCacheIndex: index not saved: " + e);
		}
	}
}
