/*
 * Maps relative paths onto the app's storage folders and derives cache file names from urls.
 * getCacheFileNameForUrl hashes a url into a stable name, and readFileContentsAsStream gives a
 * stream or null instead of throwing.
 */
package com.bralavik.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ABFileUtils {

	public enum FileStorage {
		EXT_CACHE,
		CACHE,
		DATA
	}

	/**
	 * A mounted state is the only one counted as writable.
	 */
	public static boolean isExtStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Absolute path of a path relative to the given storage; "" gives the storage folder itself.
	 */
	public static String getAbsoluteFile(Context context, String relativePath, FileStorage storage) {
		File folder;
		// DATA and any other value fall through to the files folder.
		if (storage == FileStorage.EXT_CACHE) {
			folder = context.getExternalCacheDir();
		} else if (storage == FileStorage.CACHE) {
			folder = context.getCacheDir();
		} else {
			folder = context.getFilesDir();
		}
		// With CACHE, "icons" gives <cache dir>/icons, while "" gives the cache folder itself.
		return relativePath.isEmpty() ? folder.getAbsolutePath() : new File(folder, relativePath).getAbsolutePath();
	}

	/**
	 * @return true if the directory was created, false if it could not be or already exists
	 */
	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Extension of the file a path or url names, without query; "" when it has none.
	 */
	public static String getFileExtension(String url) {
		// For "img/icon.png?v=2", the query is cut to give "img/icon.png", the name becomes
		// "icon.png" and the result is "png"; "dir.v2/file" gives "" because the name after the
		// last slash has no dot.
		String name = url.replaceAll("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * A file name that stays the same for the same url and differs between urls.
	 */
	public static String getCacheFileNameForUrl(String url, String extension) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
			// The positive BigInteger and the %040x format give exactly 40 hex digits, keeping
			// leading zeros; extension "png" gives "<40 digits>.png".
			String name = String.format("%040x", new BigInteger(1, digest));
			// A null or empty extension adds no dot.
			return Utils.isEmpty(extension) ? name : name + "." + extension;
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 must be offered on every Java platform, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the file's contents, or null when it can't be read
	 */
	public static BufferedInputStream readFileContentsAsStream(String path) {
		// The caller owns the returned stream and must close it; a missing file gives null.
		try {
			return new BufferedInputStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
