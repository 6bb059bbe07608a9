/*
 * Lets the user write a fixed location marker onto an NFC tag held against the phone. While the
 * activity is resumed, it claims tag discovery through foreground dispatch, and onPause releases
 * it again. Each discovered tag arrives in onNewIntent and is written through NfcHelper with the
 * text CILocationTag. The outcome is shown as a toast, and the back button ends the screen.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.nfcpurchase.NfcHelper;

public class LocationTagConfigurationActivity extends Activity {
	private NfcAdapter nfcAdapter;
	
	/**
	 * Routes discovered tags to this activity while it is in the foreground.
	 */
	protected void enableTagDispatch(NfcAdapter adapter) {
    	// FLAG_ACTIVITY_SINGLE_TOP makes the dispatch reuse this running instance, so tags arrive
    	// in onNewIntent instead of starting a new copy of the activity.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0); 
				// A null tech list together with the single TAG_DISCOVERED filter lets any
				// discovered tag be routed here.
				String[][] techLists = null;

				IntentFilter filters[] = new IntentFilter[1];
				IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				filters[0] = filter;
				
				adapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
    }
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Log.i("LocationTagConfigurationActivity", "Screen size width x height = " + displayMetrics.widthPixels + " x " + displayMetrics.heightPixels);
			        
		if(displayMetrics.widthPixels > displayMetrics.heightPixels) { 
			setContentView(R.layout.location_tag_configuration_gui_width_bigger);
		} else {
			setContentView(R.layout.location_tag_configuration_gui_height_bigger);
		}
		
		((Button) findViewById(R.id.backButton)).setOnClickListener(new FinishOnClickListener(this));

	}
	
	/**
	 * Called by Android NFC framework.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte[] uid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

		try {
			// A false result and an exception both show the failure toast; an exception is also
			// logged.
			if(NfcHelper.writeNdefTag(this, tag, "CILocationTag")) {
				Toast.makeText(this, "Successfully set as proxy tag.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Cannot set as proxy tag.", Toast.LENGTH_LONG).show();
			}
		} catch(Exception x) {
			Log.e("LocationTagConfigurationActivity", "Location tag writing failed", x);
			Toast.makeText(this, "Cannot set as proxy tag.", Toast.LENGTH_LONG).show();
		}
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		// Dispatch must be turned off before the activity leaves the foreground. The null check
		// covers the case where onResume found no adapter.
		if(nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Look for a nfc adapter instance
	    nfcAdapter = NfcAdapter.getDefaultAdapter(this);

	    // if the user has disabled NFC inside android, ask him to enable it
	    if (nfcAdapter != null) {
	    	// Enabling here pairs with disabling in onPause, since foreground dispatch is only
	    	// allowed while the activity is resumed.
	    	enableTagDispatch(nfcAdapter);
	    } else {
	      // Shown whenever getDefaultAdapter returns null. No dispatch is set up then, so tags are
	      // not routed to this screen.
	      Toast.makeText(this, "Please enable NFC in Android settings.", Toast.LENGTH_LONG).show();
	    }		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}	
}
