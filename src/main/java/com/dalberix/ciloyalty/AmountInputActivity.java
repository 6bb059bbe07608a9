/*
 * Collects an amount from the user through an on-screen keypad, a payment list or speech
 * recognition, and hands it back to the calling activity. onCreate picks a layout by screen shape,
 * reads the caller's extras, and wires the keypad, clear, OK, payment list and speech buttons to
 * one amount field. Results from the speech recognizer and from the payment list both arrive in
 * onActivityResult, which writes the number into that same field. With the AUTO extra, recognition
 * starts at once and a recognized number is confirmed through the stored OK listener. returnResult
 * closes the screen with or without an AMOUNT extra.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This controller class offers methods to put a amount value into a text field. 
 */
public class AmountInputActivity extends Activity {
	
	private String[] databaseNames;
	private File[] databaseFiles;
	
	private boolean autoConfirm;
	
	/**
	 * Kept as a field so that a speech result can trigger confirmation by calling its onClick
	 * directly, not only through a button press.
	 */
	private AmountOKButtonOnClickListener okListener;
	
	
	/**
	 * Launches a speech recognition activity for the amount input. 
	 */
	protected void startSpeechRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
		
		try {
			// Request code 211113 routes the recognizer's answer to the speech branch of
			// onActivityResult. If no activity can handle the intent, the failure is logged and
			// the amount screen stays open unchanged.
			startActivityForResult(intent, 211113);
		} catch(Exception x) {
			Log.e("AmountInputActivity", "Cannot run speech input activity for amount input", x);
		}
	}
	
	/**
	 * Ends the activity and returns the amount value, if the user changed it. 
	 * 
	 * @param dirty Is true, if the user has changed the amount value.
	 * @param amount The amount value to be returned.
	 */
	public void returnResult(boolean dirty, long amount) {
		if(dirty) {
			Intent returnIntent = new Intent();
			Bundle extras = new Bundle();
			// The amount travels as a decimal string, for example 1250 becomes "1250", so the
			// receiver must parse it.
			extras.putString("AMOUNT", String.valueOf(amount));		
			returnIntent.putExtras(extras);
			setResult(RESULT_OK, returnIntent);
		} else {
			// An unchanged amount reports RESULT_CANCELED with no data, so the caller keeps its
			// previous value.
			setResult(RESULT_CANCELED);
		}
		finish();
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Speech recognition result
		case 211113:
			if (resultCode == RESULT_OK) {
				// Use the first recognized result that is an integer number
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				for(String word : matches) {					
					try {
						word = word.trim();
						// Anything that is not a plain int throws and moves on to the next
						// candidate, for example "twelve", "12.5" or "3000000000", which overflows
						// int. For the matches ["twelve", " 42 "], the field becomes 42.
						int number = Integer.parseInt(word);
						((TextView) findViewById(R.id.amountField)).setText(String.valueOf(number));
						if(autoConfirm) {
							okListener.onClick(findViewById(R.id.okButton));
						}						
						// Stops after the first accepted number so that later alternatives cannot
						// overwrite it.
						break;
					} catch(Exception x) {
						Log.i("AmountInputActivity", "Ignored non-integer speech recognition result : [" + word + "]");
					}
				}
			}
			break;
			
		// Payment list result
		case 211112:
			if(resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				((TextView) findViewById(R.id.amountField)).setText(String.valueOf(extras.getInt("AMOUNT")));
			}
			break;
		}
	}
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.i("AmountInputActivity", "Screen size width x height = " + displayMetrics.widthPixels + " x " + displayMetrics.heightPixels);
        
        // A screen with equal width and height counts as the taller case.
        if(displayMetrics.widthPixels > displayMetrics.heightPixels) { 
        	setContentView(R.layout.amount_input_gui_width_bigger);
        } else {
        	setContentView(R.layout.amount_input_gui_height_bigger);
        }
        
        // With extras but no ACTIVITY_INDEX_NUMBER, getLong gives 0. Only when there are no extras
        // at all is the activity index -1.
        Bundle extras = getIntent().getExtras();        
        long activityIndexNumber;
        autoConfirm = false;
        if(extras != null) {
        	activityIndexNumber = extras.getLong("ACTIVITY_INDEX_NUMBER");
        	autoConfirm = extras.getBoolean("AUTO"); // Automatically start speech recognition
        } else {
        	activityIndexNumber = -1;  // Nothing was passed
        }	
        
        TextView amountField = ((TextView) findViewById(R.id.amountField));

        ((Button) findViewById(R.id.digitZero)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitOne)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitTwo)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitThree)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitFour)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitFive)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitSix)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitSeven)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitEight)).setOnClickListener(new KeypadButtonListener(amountField));
        ((Button) findViewById(R.id.digitNine)).setOnClickListener(new KeypadButtonListener(amountField));
        
        ((Button) findViewById(R.id.clearButton)).setOnClickListener(new ClearTextListener(amountField));
        
        // Receives the activity index (-1 when there were no extras) together with fixed app and
        // default names and this activity.
        okListener = new AmountOKButtonOnClickListener(amountField, activityIndexNumber, "Loyalty", "default", this);
        ((Button) findViewById(R.id.okButton)).setOnClickListener(okListener);
        
        ((Button) findViewById(R.id.getPaymentAmountButton)).setOnClickListener(new PaymentListButtonListener(this));
        ((Button) findViewById(R.id.getSpeechAmountButton)).setOnClickListener(new AmountInputConfirmListener(this));
        
        // Must run after okListener is set, because a speech result may call it when autoConfirm
        // is on.
        if(autoConfirm) {
        	startSpeechRecognition();
        }
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		databaseFiles = (File[]) savedInstanceState.getSerializable("DATABASE_FILES");
		databaseNames = (String[]) savedInstanceState.getSerializable("DATABASE_NAMES");	
		if(databaseNames != null) {

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both arrays are stored as Serializable and read back with matching casts in
		// onRestoreInstanceState. A null field is stored as null.
		outState.putSerializable("DATABASE_FILES", databaseFiles);
		outState.putSerializable("DATABASE_NAMES", databaseNames);
		super.onSaveInstanceState(outState);
	}
}
