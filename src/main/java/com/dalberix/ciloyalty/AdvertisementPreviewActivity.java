/*
 * Shows an advertisement preview built from the launching activity's "MESSAGE" text and "PICTURE"
 * URL. Tapping the layout hands the click to PreviewCloseListener. Each onResume sets the
 * formatted text and starts the image load through AdvertisementImageTask. formatMessage first
 * shortens the text, then renders it as HTML when it holds angle brackets and falls back to plain
 * text if parsing throws.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.R;

public class AdvertisementPreviewActivity extends Activity {
	
	private String pictureUrl, message;
	
	private boolean compactMode = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_preview);
        
        // Get messages and advertisement picture URL from parent Activity
        Bundle extras = getIntent().getExtras();
        
        // The content of this Activity is provided by the parent Activity
        pictureUrl = extras.getString("PICTURE");
		message = extras.getString("MESSAGE");
		
		View advertisementLayout = findViewById(R.id.advertisementLayout);
		advertisementLayout.setOnClickListener(new PreviewCloseListener(this));
    }

	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Runs on every resume, so the text is reset and the image load starts again each time.
	    displayMessage();
	}
	
	protected void displayMessage() {
        showAdvertisement(message);
	}
	
	protected void showAdvertisement(String message) {
		ImageView pictureView = (ImageView) findViewById(R.id.advertisementPicture);
		TextView textView = (TextView) findViewById(R.id.advertisementSummary);
		
		textView.setText(formatMessage(message));
		
		AdvertisementImageTask.loadAdvertisement(this, pictureView, pictureUrl);
	}

	protected CharSequence formatMessage(String summary) {
		CharSequence formattedContent;
		
		// Truncate summary when it is too long
		if(!compactMode) {
			if(summary.length() > 500) {
				summary = summary.substring(0, 500) + "...";
			}
		} else {
			if(summary.length()>10) {
				summary = summary.substring(0, 10) + "...";
			}
		}
		
		// When this content provides HTML, display it properly
		if(containsHtml(summary)) {
			try {
				formattedContent = Html.fromHtml(summary);
			} catch(Exception ex) {
				Log.e("AdvertisementPreviewActivity", "Cannot parse HTML document, so use it directly", ex);
				formattedContent = summary;
			}
		} else {
			formattedContent = summary;
		}
		
		return formattedContent;
	}

	protected boolean containsHtml(String content) {
		// Any "<" and any ">" anywhere count, in either order, so plain text like "a > b < c" is
		// also treated as HTML.
		return content.indexOf("<") != -1 && content.indexOf(">")!= -1;
	}
}
