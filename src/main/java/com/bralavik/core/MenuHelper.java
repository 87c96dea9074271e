package com.bralavik.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.bralavik.core.activityHelper.ABDrawables;
import com.bralavik.core.type.ScreenDetails;
import com.bralavik.core.utilType.ABBase;
import com.bralavik.core.utilType.ABImage;
import com.bralavik.core.utilType.AppConfigurationBase;
import com.bralavik.core.utils.ABFileDownloader;
import com.bralavik.core.utils.ABFileUtils;
import com.bralavik.core.utils.DiskCacheIndex;
import com.bralavik.core.utils.Utils;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Populates sub menu under Menu item of the action bar
 * Displays the list of menu items under it, ordered exactly based on the order
 * they are sent to this class
 * Based on the menu item selected, calls a hadler message with the target
 * screen details parcelable as object
 * 
 */
public class MenuHelper extends ABBase {

	private static final boolean DEBUG_LOGGING_ENABLED = false;

	/*
	 * Icon size for top bar menu icons
	 */
	private static final int ICON_WIDTH_DP = 24;
	private static final int ICON_HEIGHT_DP = 24;

	/**
	 * 864000 = 10 × 24 × 3600 seconds. Each downloaded icon file is registered in the disk index
	 * with this lifetime.
	 */
	private static final int CACHE_DURATION_SEC = 864000; // 10 days
	
	/**
	 * Shared by all MenuHelper instances and keyed by the icon URL from ScreenDetails, not the
	 * remote request URL. Hashtable methods are synchronized, so background puts and UI-thread
	 * reads do not interleave.
	 */
	private static Hashtable<String, Drawable> sImageCache = null;

	private Handler mUiHandler;

	private ScreenDetails mCurrentItemDetails; // ScreenDetails of the first
												// non-hidden screen
	private ArrayList<ScreenDetails> mItems; // Screens to show with this item
	private int mCurrentItemIndex = -1; // Index of the item that is currently
										// being shown. Get the current item
										// from mItems array based on this index
	private boolean mInitializing = false; // Indicates whether menuhelper is
											// currently being initialized
											// Will ensure that no onitem
											// selected call is handled while
											// setItems is being called
	private int mCurrentItemIdStartIndex = -1; // When items are used to populate
												// sub menus, this contains the
												// starting menu item id
	private AppConfigurationBase mAppConfiguration; // AppConfiguration of the
													// app being opened

	private int mImagesPendingDownload = 0; // Number of top bar icons pending
											// download
	private int mItemsGeneration = 0; // Counts setItems calls, so that icons
										// of an earlier call leave the count alone
	private int mHandlerMsgOnClick = 0; // Message to send to UI thread handler
										// when user does some interaction on
										// the menu, like clicking one of the
										// menu items
	private int mHandlerMsgOnInvalidate = 0; // Message to send to main UI thread
											// handler when icons for all the
											// menu items is downloaded and this
											// item needs to be redrawn with the
											// icons

	public MenuHelper(Handler uiHandler, AppConfigurationBase appConfiguration,
			int handlerMsgOnClick, int handlerMsgOnInvalidate) {
		logMsg("MenuHelper created");
		mUiHandler = uiHandler;
		mItems = new ArrayList<ScreenDetails>();
		mAppConfiguration = appConfiguration;
		mHandlerMsgOnClick = handlerMsgOnClick;
		mHandlerMsgOnInvalidate = handlerMsgOnInvalidate;
		
		// Created once and then shared; clearCache replaces it with a new table.
		if (sImageCache == null) {
			sImageCache = new Hashtable<String, Drawable>();
		}
	}
	
	/**
	 * Get the details of the item that is currently selected
	 * 
	 * @return
	 */
	public ScreenDetails getCurrentItemDetails() {
		return mCurrentItemDetails;
	}

	/**
	 * Populates menu items for this menu
	 * 
	 * @param parentItem
	 *            Submenu to which to add the current menu items
	 * @param itemIdStartIndex
	 *            The first menu item will be assigned this id. Each subsequent
	 *            item id will be incremented by 1
	 */
	public void populateSubMenuItems(SubMenu parentItem, int itemIdStartIndex) {
		mCurrentItemIdStartIndex = itemIdStartIndex;
		MenuItem item;

		for (int i = 0; i < mItems.size(); i++) {
			// Each item id is itemIdStartIndex plus the item's position, and onOptionsItemSelected
			// reverses this. E.g. a start of 100 with three items gives ids 100, 101 and 102.
			item = parentItem.add(Menu.NONE, itemIdStartIndex + i, Menu.NONE, mItems.get(i).tab_title + " "); // Adding extra space since action bar overflow indicator may otherwise trim the last character
			// Icons are attached only once every pending icon is done; until then, items show text
			// only.
			if (iconsReady() && mItems.get(i).icon != null) {
				item.setIcon(mItems.get(i).icon);
			}
		}
	}

	/**
	 * Checks if the first tab is being shown
	 * 
	 * @return true if no section is being shown, or the first section is the one
	 *         being shown. false otherwise
	 */
	public boolean isFirstTabShown() {
		// With no items, the first tab counts as shown.
		return (mItems.size() == 0) || (mCurrentItemIndex == 0);
	}
	
	/**
	 * Sets the first tab as the current item in the action bar on launch
	 */
	public void setFirstTabAsActive() {
		if (mItems.size() > 0) {
			mCurrentItemIndex = 0;
			mCurrentItemDetails = mItems.get(0);
		}
	}
	
	/**
	 * Get the first screen so that it can be fetched and shown
	 * @return
	 */
	public ScreenDetails getFirstScreen() {
		ScreenDetails firstScreen = null;
		
		if (mItems.size() > 0) {
			firstScreen = mItems.get(0);
		}
		return firstScreen;
	}

	/**
	 * Causes the first screen to be displayed in the content area of the layout
	 */
	public void gotoFirstScreen() {
		gotoMenuScreen(0);
	}

	private void gotoMenuScreen(int itemIndex) {
		// Indices at or past the end are ignored, and no message is sent for them.
		if (itemIndex < mItems.size()) {
			// Send the details of the current selection to parent handler
			Message msg = new Message();
			msg.what = mHandlerMsgOnClick;
			// The selected ScreenDetails travels as msg.obj under the click message code.
			msg.obj = mItems.get(itemIndex);
			mUiHandler.sendMessage(msg);

			mCurrentItemIndex = itemIndex;
			mCurrentItemDetails = mItems.get(itemIndex);
		}
	}

	/**
	 * Call this from the parent's onOptionsItemSelected event and send the item
	 * id that was selected If the item id matches with one of the items, takes
	 * necessary action and returns true
	 * 
	 * @param itemId
	 *            Item id generated for the item that was clicked
	 * @return true if the item was for this submenu, false if not
	 */
	public boolean onOptionsItemSelected(int itemId) {
		boolean itemHandled = false;
		// Selections arriving while setItems runs are ignored and reported as not handled.
		if (!mInitializing) {
			if (mCurrentItemIdStartIndex >= 0) {
			// Ids from the start index up to start + size - 1 belong to this menu. E.g. with start
			// 100 and 3 items, 100 to 102 are accepted, and 101 maps to index 1.
			if (itemId >= mCurrentItemIdStartIndex
					&& itemId < (mCurrentItemIdStartIndex + mItems.size())) {
				int newItemIndex = itemId - mCurrentItemIdStartIndex;
				logMsg("onOptionsItemSelected, mCurrentIndex="
						+ mCurrentItemIndex + ", newIndex " + newItemIndex);
				logMsg("onOptionsItemSelected. item is not the same as previous selected one, send message to handler");
				gotoMenuScreen(newItemIndex);
				itemHandled = true;
			}
			}
		}
		return itemHandled;
	}

	/**
	 * Populates submenus based on the screens details sent in arraylist
	 * Screens that have hideFromAndroid set to true will be ignored, and will not
	 * be shown on a submenu.
	 * Also, fetches icon for each item and uses it, or not as relevant.
	 * 
	 * @param screens
	 *            Arraylist of ScreenDetails
	 */
	public void setItems(Activity activity, ArrayList<ScreenDetails> screens) {
		mInitializing = true;
		mItems.clear();
		mCurrentItemDetails = null;
		mCurrentItemIdStartIndex = -1;
		
		mImagesPendingDownload = 0;
		mItemsGeneration++;
		
		mItems = new ArrayList<ScreenDetails>();
		
		// First pass to get icons
		for (int i = 0; i < screens.size(); i++) {
			ScreenDetails item = screens.get(i);
			if (!item.hideFromAndroid) {

				if (!Utils.isEmpty(item.iconUrl)) {
						mImagesPendingDownload++;
				}

				// Set first screen as current section
				if (mCurrentItemDetails == null) {
					mCurrentItemDetails = item;
				}
			}
		}

		// Second pass to add items
		for (int i = 0; i < screens.size(); i++) {
			ScreenDetails item = screens.get(i);
			// Add to array if not supposed to be hidden
			if (!item.hideFromAndroid) {
				mItems.add(item);

				if (!Utils.isEmpty(item.iconUrl)) {
					// Memory-cache hits are applied at once and taken off the pending count.
					if (sImageCache.containsKey(item.iconUrl)) {
						item.icon = sImageCache.get(item.iconUrl);
						mImagesPendingDownload--;
					} else {
						downloadImage(activity, item.iconUrl, item);
					}
				}
			}
		}
		if (mItems.size() > 0) {
			mCurrentItemIndex = 0;
		} else {
			mCurrentItemIndex = -1;
		}

		mInitializing = false;

		// If every icon came from memory, or no item had an icon URL, no download will send the
		// invalidate message, so it is sent here.
		if (mImagesPendingDownload == 0) {
			Message msg = new Message();
			msg.what = mHandlerMsgOnInvalidate;
			mUiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Denotes that loading of all icons is complete
	 * @return
	 */
	public boolean iconsReady() {
		return mImagesPendingDownload == 0;
	}
	
	public void clearCachedData(Activity activity) {
		// Clear image cache from disk
		DiskCacheIndex diskCache = getCacheIndex(activity);
		// Removes this app's icon files from disk. The shared in-memory table is left as is; see
		// clearCache.
		diskCache.clearAll();
	}
	
	/**
	 * Get the disk cache index
	 * @param activity
	 * @return
	 */
	private DiskCacheIndex getCacheIndex(Activity activity) {
		ABFileUtils.FileStorage fileStorage;
		if (ABFileUtils.isExtStorageWritable()) {
			fileStorage = ABFileUtils.FileStorage.EXT_CACHE;
		} else {
			fileStorage =  ABFileUtils.FileStorage.CACHE;
		}
		// The index name includes the app id, so each app keeps its own icon cache.
		return DiskCacheIndex.getCacheIndex(activity, fileStorage, "menuicons-" + mAppConfiguration.getAppId());
	}

	private void downloadImage(final Activity activity, final String imageUrl, final ScreenDetails screen) {
		
		final String fileExtension = ABFileUtils.getFileExtension(imageUrl);
		// The server is asked for a 64×64 image, which is later resized to 24×24 dp.
		String remoteImageUrl = Utils.getBralaVikUrl("/getImage.cfm?image=" + Utils.encodeURLParam(imageUrl) + "&iWidth=64&iHeight=64", mAppConfiguration);
		
		if (mAppConfiguration.getTheme() == ABDrawables.Theme.DARK) {
			remoteImageUrl = remoteImageUrl + "&itype=tab";
		}
		
		// Derived from remoteImageUrl after the theme parameter is added.
		final String cacheFile = ABFileUtils.getCacheFileNameForUrl(remoteImageUrl, fileExtension);
		
		final ABFileDownloader fileDownloader = ABFileDownloader.getFileDownloader();
		final int generation = mItemsGeneration;
		
		// Get item from cache
		final DiskCacheIndex diskCache = getCacheIndex(activity);
		// Expired cached files are deleted before the download request is made.
		diskCache.deleteFileIfExpired(cacheFile);
		
		String absCacheFile = diskCache.getAbsCacheFileName(cacheFile);
		
		fileDownloader.downloadUsingDiskCache(remoteImageUrl, absCacheFile, new ABFileDownloader.OnDownloadToDiskCompleteListener() {
			@Override
			public void onComplete(final boolean success, final String diskCacheFile, final boolean cancelled) {
				
				// Decoding and resizing run off the UI thread. The counter and the handler message
				// are handled in onPostExecute on the UI thread.
				AsyncTask<String, String, Boolean> processBitmap = new AsyncTask<String, String, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						if (success) {
							// Add to disk cache before we resize it
							diskCache.put(cacheFile, CACHE_DURATION_SEC);
							BufferedInputStream fileContents = ABFileUtils.readFileContentsAsStream(diskCacheFile);
							Bitmap bmp = ABImage.getBitmapFromInputStream(fileContents);
							
							if (bmp != null) {
								bmp = ABImage.resizeBitmap(activity, bmp, ICON_WIDTH_DP, ICON_HEIGHT_DP, false); 
							}
							
							if (bmp != null) {
								screen.icon = new BitmapDrawable(activity.getResources(), bmp);
								sImageCache.put(imageUrl, screen.icon);
							}
						}
						// Always true; onPostExecute reads success from the enclosing callback
						// instead.
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (generation != mItemsGeneration) {
							return;
						}
						
						// Every completion of the current items, including failed and cancelled
						// ones, decrements the counter. The invalidate message therefore still
						// goes out when the last icon ends.
						mImagesPendingDownload--;
						
						// Cancelled downloads show no error.
						if (!success && !cancelled) {
							Utils.showError(activity, R.string.download_file_error);
						}
						logMsg("onPostExecute mImagesPendingDownload=" + mImagesPendingDownload);
						if (mImagesPendingDownload == 0) {
							Message msg = new Message();
							msg.what = mHandlerMsgOnInvalidate;
							mUiHandler.sendMessage(msg);
						}
					};
				};
				
				// executeOnExecutor exists only from API 11. It runs icon tasks on the shared
				// thread pool rather than the default executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					processBitmap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
				} else {
					processBitmap.execute(new String[]{});
				}
			}
		});
	}

	@Override
	protected String getLogTag() {
		return "MenuHelper";
	}

	@Override
	protected boolean isLoggingEnabled() {
		return DEBUG_LOGGING_ENABLED;
	}
	
	public 	static synchronized void clearCache() {
		// Does nothing before the first MenuHelper creates the table. Replacing the table leaves
		// icons already assigned to ScreenDetails in place.
		if (sImageCache != null) {
			sImageCache = new Hashtable<String, Drawable>();
		}
	}
}
