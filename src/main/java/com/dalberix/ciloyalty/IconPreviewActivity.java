package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalberix.ciloyalty.nfc.R;

/**
 * This activity shows a preview picture of an app's icon.
 * 
 */
public class IconPreviewActivity extends Activity {
	
	private String picturePath;
	
	/**
     * Reloads the current picture. 
     */
	protected void refreshPicture() {
		loadPicture();
	}

	/**
     * Loads the picture, to be called in onCreate() or onResume(). 
     */
    protected void loadPicture() {
    	AdvertisementImageTask.loadAdvertisement(this, (ImageView) findViewById(R.id.iconPicture), picturePath);    	
    }
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_preview);
        
        Bundle extras = getIntent().getExtras();
        // Read once here, but the picture is reloaded on every onResume.
        picturePath = extras.getString("PICTURE");
        
        
        // Tapping anywhere on the layout closes the preview.
        findViewById(R.id.iconLayout).setOnClickListener(new CloseButtonListener(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading in onResume covers both the first start and every return to this activity.
		refreshPicture();
	}

}
