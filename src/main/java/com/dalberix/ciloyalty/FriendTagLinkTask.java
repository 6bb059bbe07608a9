/*
 * Shows a non-cancelable progress dialog, then waits two seconds on a background thread. After
 * that it links the tag to the given ID on the launcher and dismisses the dialog. onPreExecute,
 * doInBackground and onPostExecute run in that order, so progressDialog is set before
 * onLinkComplete reads it.
 */
package com.dalberix.ciloyalty;

import android.app.ProgressDialog;
import android.nfc.Tag;
import android.os.AsyncTask;

/**
 * Friend ID tag linking process.
 */
class FriendTagLinkTask extends AsyncTask<Void, Integer, Void> {

	final ActivityRecord launcher;
	final Tag tag;
	final String linkedTagId;
	ProgressDialog progressDialog;

	FriendTagLinkTask(ActivityRecord launcher, Tag tag, String linkedTagId) {
		super();
		this.launcher = launcher;
		this.tag = tag;
		this.linkedTagId = linkedTagId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			DebugLog.logError("LoyaltyLauncher", "Friend tag linking sleep interrupted", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		 onLinkComplete(result);
	}

	protected void onLinkComplete(Void result) {
		launcher.linkFriendTag(tag, linkedTagId);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(launcher);
		progressDialog.setMessage("HOLD friend tag to confirm...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}
}
