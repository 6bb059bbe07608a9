/*
 * The README's start (test scope, run alone by `mvn -Pstart test`): Robolectric plays the Android
 * host and starts the launcher as Android would, with the stand-in loyalty server running (the
 * runner starts it). One loyalty card is read; the texts of the main screen are printed and a
 * picture of it is written to target/launcher.png.
 */
package com.dalberix.ciloyalty.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(LoyaltyTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		ActivityController<LoyaltyNFCLauncher> controller = Robolectric.buildActivity(LoyaltyNFCLauncher.class).setup();
		LoyaltyNFCLauncher activity = controller.get();

		// a loyalty card tapped on the phone
		Intent tap = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		tap.putExtra(NfcAdapter.EXTRA_ID, new byte[] { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 });
		controller.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar actionBar = activity.getActionBar();
		for (int i = 0; actionBar != null && i < actionBar.getTabCount(); i++) {
			System.out.println("Tab: " + actionBar.getTabAt(i).getText());
		}
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/launcher.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the main screen: " + file.getAbsolutePath());
	}

	/** Prints the shown text views and buttons of the tree, with their ids. */
	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			System.out.println(view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
