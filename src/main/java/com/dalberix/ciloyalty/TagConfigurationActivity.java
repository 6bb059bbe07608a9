/*
 * Writes NFC tags on demand: the user picks an action with radio buttons, taps a tag, and
 * onNewIntent writes the matching payload string through NfcHelper and reports the result in a
 * toast. While the activity is resumed, foreground dispatch routes discovered tags to onNewIntent
 * on this same instance, and onPause turns dispatch off again. The amount field is visible only
 * while the amount action is chosen, and its number becomes part of the amount payload.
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
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.nfcpurchase.NfcHelper;

public class TagConfigurationActivity extends Activity
{
		
	/**
	 * Looked up on each resume; it is null on devices without NFC, in which case onPause skips
	 * disabling dispatch.
	 */
	private NfcAdapter nfcAdapter;
	
	/**
	 * View id of the checked radio button, which onNewIntent switches on.
	 */
	private int selectedActionId;

	private TextView amountField;
	
	/**
	 * The pending intent relaunches this class with SINGLE_TOP, so a discovered tag reaches
	 * onNewIntent instead of creating a new activity. Only ACTION_TAG_DISCOVERED is filtered.
	 */
	protected void enableTagDispatch(NfcAdapter adapter) {

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		String [][] techLists = null;
		IntentFilter[] intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED), };
		adapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Log.i(this.TAG, "Screen size width x height = " + displayMetrics.widthPixels + " x " + displayMetrics.heightPixels);

		// A screen wider than tall, such as 1280 x 800, gets the width layout; a square or taller
		// screen gets the height layout.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) setContentView(R.layout.tag_configuration_gui_width_bigger);
		else setContentView(R.layout.tag_configuration_gui_height_bigger);

		// View.NO_ID matches no radio button, so a tag tapped before any choice only shows the
		// prompt toast.
		selectedActionId = View.NO_ID;
		amountField = (TextView) this.findViewById(R.id.amountTagValueField);

	}

	@Override
    public void onNewIntent(Intent intent)
	{
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

		// Any exception from writing is caught below and only logged, so no toast appears for it.
		try
		{
			switch (this.selectedActionId)
			{
				case R.id.locationTagRadioButton:
				{
					// A false return from the write is reported with a failure toast; only
					// exceptions reach the outer catch.
					boolean tagWriteSuccess = NfcHelper.writeNdefTag(this, tag, "CILocationTag");
					if (tagWriteSuccess)
					{
						Toast.makeText(this, "Successfully set as proxy tag.", Toast.LENGTH_LONG).show();						
					}
					else
					{
						Toast.makeText(this, "Cannot set as proxy tag.", Toast.LENGTH_LONG).show();						
					}
					break;
				}
				case R.id.friendTagRadioButton:
				{
					boolean tagWriteSuccess = NfcHelper.writeNdefTag(this, tag, "CIFriendTag;");
					if (tagWriteSuccess)
					{
						Toast.makeText(this, "Successfully set as friend tag.", Toast.LENGTH_LONG).show();						
					}
					else
					{
						Toast.makeText(this, "Cannot set as friend tag.", Toast.LENGTH_LONG).show();						
					}
					break;
				}
				case R.id.amountTagRadioButton:
				{
					// -1 marks an unusable field. "12" writes amount=12, but "-3", "abc" or
					// 3000000000 (beyond int range) all leave it negative and show the
					// invalid-amount toast without writing.
					int amount = -1;
					try
					{
						amount = Integer.parseInt(this.amountField.getText().toString());
					}
					catch (Exception e)
					{
						
					}
					if (amount >= 0)
					{
						boolean tagWriteSuccess = NfcHelper.writeNdefTag(this, tag, "CIAmountTag;amount=" + amount);
						if (tagWriteSuccess)
						{
							Toast.makeText(this, "Successfully set as amount tag with amount " + amount + ".", Toast.LENGTH_LONG).show();						
						}
						else
						{
							Toast.makeText(this, "Cannot set as amount tag.", Toast.LENGTH_LONG).show();						
						}
					}
					else
					{
						Toast.makeText(this, "Invalid amount.", Toast.LENGTH_LONG).show();									
					}
					break;
				}
				case R.id.tagResetRadioButton:
				{
					boolean tagWriteSuccess = NfcHelper.writeNdefTag(this, tag, "");
					if (tagWriteSuccess)
					{
						Toast.makeText(this, "Successfully reset tag.", Toast.LENGTH_LONG).show();						
					}
					else
					{
						Toast.makeText(this, "Cannot reset tag.", Toast.LENGTH_LONG).show();						
					}
					break;
				}
				default:
				{
					// Reached while the selection is still View.NO_ID or is any id without a case.
					Toast.makeText(this, "Please choose an action.", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(this.TAG, "Tag configuration failed", e);
		}

	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        // Dispatch enabled in onResume is disabled here, as the platform requires before the
        // activity leaves the foreground.
        if (this.nfcAdapter != null)
        {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

	/**
	 * Only a newly checked button changes the selection; the amount field is shown for the amount
	 * action and hidden for all others.
	 */
	public void onRadioButtonClicked(View view)
	{
	    // Has the radio button been checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    if (checked)
	    {
	    		this.selectedActionId = view.getId();
	    		this.findViewById(R.id.amountTagValueField).setVisibility(this.selectedActionId == R.id.amountTagRadioButton ? View.VISIBLE : View.GONE);
	    }

	}	
	
    /**
     * Nothing beyond the default restore runs. The selection is not saved, so a recreated screen
     * starts again at View.NO_ID from onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
      	super.onRestoreInstanceState(savedInstanceState);	    
    }
	
	@Override
    public void onResume()
    {
        super.onResume();
        
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // With a null adapter no dispatch is enabled, and the toast is shown instead.
        if (this.nfcAdapter != null)
        {
        	enableTagDispatch(this.nfcAdapter);
        }
        else
        {
            Toast.makeText(this, "Please enable NFC in Android settings.", Toast.LENGTH_LONG).show();        	
        }
        
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	private static final String TAG = "TagConfigurationActivity";

}
