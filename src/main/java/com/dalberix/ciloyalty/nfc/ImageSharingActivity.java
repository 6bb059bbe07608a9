/*
 * Gives subclasses an action-bar share button that sends either an image or a plain text. A
 * subclass first stores the content through saveSharableImage, which writes the bytes to a temp
 * file, or through setShareText. onCreateOptionsMenu then finds the ShareActionProvider and passes
 * it the intent that shareFile builds from those fields. The temp file is deleted in onDestroy.
 */
package com.dalberix.ciloyalty.nfc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.dalberix.ciloyalty.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base class of activities that can share an image, or a text instead.
 * 
 * Adds a share provider in the action bar.
 *
 */
public abstract class ImageSharingActivity extends Activity {
	/**
	 * Assigned only in onCreateOptionsMenu, and shareFile reaches it through applyShareIntent, so
	 * shareFile must not run before the menu is built.
	 */
	private ShareActionProvider shareProvider;
	private File imageFile;
	private String imageType;
	/**
	 * When this is non-null, shareFile shares the text instead of the image, so a subclass passes
	 * null to setShareText to share the image.
	 */
	private String shareText;

	/**
	 * File.createTempFile puts a random part between prefix and suffix in the default temp
	 * directory; prefix Image and suffix .png give Image, then digits, then .png.
	 */
	private File createTempImageFile(String fileName, String extension) throws IOException {
		return File.createTempFile(fileName, extension);
	}

	private void applyShareIntent(Intent shareIntent) {
		shareProvider.setShareIntent(shareIntent);
		DebugLog.logDebug("ImageSharer", "setShareIntent() : shareIntent set");
	}

	private void writeFile(File file, byte[] content) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(content);
		} finally {
			// Runs even when write throws, so the stream is closed on both paths and the exception
			// still reaches the caller.
			fos.close();
		}
	}

	public void shareFile(File file, String imageType, String shareText) {
		// Set up a shareIntent, pass to the action provider
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		if (shareText == null) {
			// With imageType png this gives MIME image/png, and the stream extra is a file URI.
			shareIntent.setType("image/" + imageType);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		}

		applyShareIntent(shareIntent);
	}

	protected void setShareText(String shareText) {
		this.shareText = shareText;
	}

	protected void saveSharableImage(byte[] imageContent, String imageType) throws IOException {
		File imageFile = createTempImageFile("Image", "." + imageType);
		writeFile(imageFile, imageContent);
		// The fields are set only after writeFile succeeds, so a failed write leaves the previous
		// file and type in place.
		this.imageFile = imageFile;
		this.imageType = imageType;
		DebugLog.logDebug("ImageSharer", "Sharable image file is ready (" + this.imageType + ") : " + this.imageFile);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DebugLog.logDebug("ImageSharer", "Executing onCreateOptionsMenu() ...");

		super.onCreateOptionsMenu(menu);

		// Inflate our menu from a resource file
		getMenuInflater().inflate(R.menu.share_menu, menu);

		// Get the action item and extract the action provider
		MenuItem shareItem = menu.findItem(R.id.share);
		shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		DebugLog.logDebug("ImageSharer", "shareActionProvider is found to be " + this.shareProvider);

		// Pushes the stored content at once, so the provider has an intent as soon as it exists.
		shareFile(this.imageFile, this.imageType, this.shareText);

		return true;
	}

	@Override
	protected void onDestroy() {
		if (imageFile != null) {
			// The result of the delete is only logged, and it runs before super.onDestroy.
			boolean deleted = imageFile.delete();
			if (deleted) {
				DebugLog.logDebug("ImageSharer", "Sharable image file deleted");
			} else {
				DebugLog.logDebug("ImageSharer", "Sharable image file NOT deleted");
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
