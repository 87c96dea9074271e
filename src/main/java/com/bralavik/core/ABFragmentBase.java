package com.bralavik.core;

import android.view.View;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.bralavik.core.utils.Utils;

public abstract class ABFragmentBase extends SherlockFragment {

	// Dialog for showing progress bar or any loading message
	private LoadingDialog mLoadingDialog = null;
	// Indicates whether the loading dialog (or progress bar) is currently being shown
	private boolean mLoadingDialogVisible = false;
	
	/**
	 * Get the log tag to use for logging
	 * Should be the name of this class
	 * @return
	 */
	protected abstract String getLogTag();
	
	protected void logMsg(String message) {
		if (isLoggingEnabled()) {
			Utils.logMsg(getLogTag() + ": " + message);
		}
	}
	
	protected void logWarning(String message) {
		Utils.logWarning(getLogTag() + ": " + message);
	}
	
	protected void logError(String message) {
		Utils.logError(getLogTag() + ": " + message);
	}
	
	/**
	 * Override to provide logging flag
	 * @return
	 */
	protected boolean isLoggingEnabled() {
		return true;
	}

	/**
	 * Calls showloadingdialog with message
	 * @param strMessageStrId
	 */
	protected void showLoadingDialog(int strMessageStrId) {
		// strMessageStrId must be a string resource id; getString throws if the resource is not
		// found.
		String message = getResources().getString(strMessageStrId);
		showLoadingDialog(message);
	}
	
	protected void showLoadingDialog() {
		showLoadingDialog(null);
	}
	
	protected void showLoadingDialog(String message) {
		if (useProgressBar()) { 
			// The progress bar is optional. When none is returned, only the visible flag changes.
			if (getProgressBar() != null)
				getProgressBar().setVisibility(View.VISIBLE);
		} else {
			// The dialog is created on the first show and reused afterwards. The fragment should
			// be attached at that point, since getActivity() supplies its context.
			if (mLoadingDialog == null)
				mLoadingDialog = new LoadingDialog(getActivity());
			
			// When Utils.isEmpty(message) holds, the plain dialog is shown. This includes the null
			// passed by the no-argument overload.
			if (! Utils.isEmpty(message)) {
				mLoadingDialog.showProgressDialog(message);
			} else {
				mLoadingDialog.showProgressDialog();
			}
		}
		// The flag is set even when no progress bar exists, so it tracks show requests rather than
		// what is actually on screen.
		mLoadingDialogVisible = true;
	}
	
	/**
	 * Hides loading dialog
	 */
	protected void hideLoadingDialog() {
		if (useProgressBar()) { 
			if (getProgressBar() != null)
				getProgressBar().setVisibility(View.GONE);
		} else {
			// Hiding before any show leaves the dialog untouched but still clears the flag.
			if (mLoadingDialog != null)
				mLoadingDialog.hideProgressDialog();
		}
		mLoadingDialogVisible = false;
	}

	protected boolean isLoadingDialogVisible() {
		return mLoadingDialogVisible;
	}

	/**
	 * Return true to cause loading dialog to be shown by means of progress bar
	 * Return false to use loading dialog to show progress
	 * @return
	 */
	protected boolean useProgressBar() { return false; }

	/**
	 * Progress bar instance in calling activity whose layout file may contain the
	 * progress bar.
	 * Used when useProgressBar returns true. In such cases, set the instance to show
	 * progress bar from this method
	 * Initialize this as needed in onCreate method of calling activity or Fragment
	 * @return
	 */
	protected ProgressBar getProgressBar() { return null; }

}
