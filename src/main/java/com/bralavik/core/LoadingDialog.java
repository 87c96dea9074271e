/*
 * Wraps one ProgressDialog for a context: it is built lazily on the first show, then reused with a
 * new message on each later show and dismissed on hide.
 */
package com.bralavik.core;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog, made on the first show and reused afterwards.
 */
public class LoadingDialog {

	private final Context mContext;
	private ProgressDialog mDialog = null;

	public LoadingDialog(Context context) {
		mContext = context;
	}

	public void showProgressDialog() {
		showProgressDialog(null);
	}

	public void showProgressDialog(String message) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setIndeterminate(true);
			// Not cancelable, so only hideProgressDialog can close it.
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(message);
		mDialog.show();
	}

	public void hideProgressDialog() {
		// Safe to call before any show or twice in a row, since it acts only on a visible dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
