/*
 * Screen where the user picks a QR code or URL mode with radio buttons and presses a generate
 * button handled by VirtualCardShareListener, which is given this activity. Public methods expose
 * the selected mode, the loading of merchant settings from stored properties, and closing the
 * screen. The selected mode is saved and restored across recreation under one bundle key.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalberix.ciloyalty.nfc.R;

public class VirtualCardActivity extends Activity
{

	/**
	 * Together with getConfigName, this names the property set that loadMerchantConfig reads.
	 */
	public String getAppName()
	{
		return "Loyalty";
	}

	public String getConfigName()
	{
		return "default";
	}

	public void closeScreen()
	{
		this.finish();
	}

	/**
	 * Returns null unless id and name are non-blank and both coordinates parse; the phone number
	 * may be null. For example, id "M1", name "Shop", latitude "1.5" and longitude "abc" give
	 * null, because the failed parse leaves isMerchantLocationFound false.
	 */
	public MerchantInfo loadMerchantConfig()
	{
		String merchantId = PersistenceManager.getProperty(this.getAppName(), this.getConfigName(), DataKey.MERCHANT_ID);
		String merchantName = PersistenceManager.getProperty(this.getAppName(), this.getConfigName(), DataKey.MERCHANT_NAME);
		String phoneNumber = PersistenceManager.getProperty(this.getAppName(), this.getConfigName(), DataKey.PHONE_NUMBER);
		String merchantLatitudeStr = PersistenceManager.getProperty(this.getAppName(), this.getConfigName(), DataKey.MERCHANT_LATITUDE);
		String merchantLongitudeStr = PersistenceManager.getProperty(this.getAppName(), this.getConfigName(), DataKey.MERCHANT_LONGITUDE);
		double merchantLatitude = 0.0;
		double merchantLongitude = 0.0;
		boolean isMerchantLocationFound = false;
		if ((merchantLatitudeStr != null) && (merchantLongitudeStr != null))
		{
			try
			{
				// If latitude parses but longitude throws, the flag stays false and the parsed
				// latitude is ignored.
				merchantLatitude = Double.parseDouble(merchantLatitudeStr);
				merchantLongitude = Double.parseDouble(merchantLongitudeStr);
				isMerchantLocationFound = true;
			}
			catch (Exception e)
			{
				Log.e(this.TAG, "Cannot get or use the location from the property table", e);
			}
		}
		MerchantInfo merchantInfo = null;
		if (	(merchantId != null) && (merchantName != null) &&
				(merchantId.trim().length() > 0) && (merchantName.trim().length() > 0) &&
				isMerchantLocationFound)
		{
			merchantInfo = new MerchantInfo(merchantId, merchantName, phoneNumber, merchantLatitude, merchantLongitude);
			Log.i(this.TAG, "Merchant configuration loaded successfully from database");
		}
		else
		{
			Log.i(this.TAG, "No merchant configuration in the database !!!");			
		}
		return merchantInfo;
	}
	
	/**
	 * Both mode checks return false until a mode button has been checked, because selectedModeId
	 * starts at View.NO_ID.
	 */
	public boolean isQrCodeSelected()
	{
		return (this.selectedModeId == R.id.qrcodeRadioButton);
	}

    public boolean isUrlSelected()
	{
		return (this.selectedModeId == R.id.urlRadioButton);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.virtual_card);

		this.generateButton = (Button) findViewById(R.id.generateButton);		
		this.generateButton.setOnClickListener(new VirtualCardShareListener(this));
		
		this.selectedModeId = View.NO_ID;
		
	}

	@Override
    public void onPause()
    {
        super.onPause();
    }

	/**
	 * Unchecking a button keeps the previous mode; only a checked button updates selectedModeId.
	 */
	public void onRadioButtonClicked(View view)
	{
	    // Has the radio button been checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    if (checked)
	    {
	    		this.selectedModeId = view.getId();
	    }

	}	
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
      	super.onRestoreInstanceState(savedInstanceState);	    
      	// Read after the superclass restore. A bundle without the key gives View.NO_ID, so neither
      	// mode counts as selected.
      	this.selectedModeId = savedInstanceState.getInt("SELECTED_MODE_ID", View.NO_ID);
    }
	
	@Override
    public void onResume()
    {
        super.onResume();
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
		// The key must match the one read back in onRestoreInstanceState.
		outState.putInt("SELECTED_MODE_ID", this.selectedModeId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	private Button generateButton;
	private int selectedModeId;
	
	private static final String TAG = "VirtualCardActivity";

}
