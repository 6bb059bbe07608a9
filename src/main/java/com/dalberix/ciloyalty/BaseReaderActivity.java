/*
 * Base activity for card-reader screens: it builds dialog fragments from numeric ids, takes
 * database choices back from child activities, and keeps the chosen primary and secondary database
 * names and filenames across recreation. Chosen names are written into the display manager, which
 * is then redrawn, and the reader manager is closed on every stop. readerManager, displayManager
 * and persistenceManager are protected fields that this class reads but never assigns, so they
 * must be set before they are used. The USB permission receiver holds this activity, opens the
 * reader through readerManager and then calls refreshReader.
 */
package com.dalberix.ciloyalty;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalberix.nfcpurchase.SubscriptionSuccessDialog;

abstract public class BaseReaderActivity extends FragmentActivity
{

	public void showDialogFragment(int id) {
		showDialogFragment(id, null, null);
	}

	/**
	 * Shorter overloads pass null for what they lack and end in the five-argument form, so
	 * showDialogFragment(1023) gets a null message and null actions.
	 */
	public void showDialogFragment(int id, Action positiveAction, Action negativeAction) {
		showDialogFragment(id, null, positiveAction, negativeAction);
	}

	public void showDialogFragment(int id, String message, Action positiveAction, Action negativeAction) {
		// A fixed default title fills in when the caller gives none.
		showDialogFragment(id, "MoMoAL for Merchant", message, positiveAction, negativeAction);
	}

	/**
	 * Ids 1019 to 1025 each map to one dialog class. 1019 to 1021 are built with this activity and
	 * ignore the message and actions, and 1021 also gets lastDatabaseName. 1022 gets the actions
	 * but no message, and 1023 to 1025 get both. Any other id leaves newFragment null, so nothing
	 * is shown.
	 */
	public void showDialogFragment(int id, String title, String message, Action positiveAction, Action negativeAction) {
	    // Create and show the dialog.
	    DialogFragment newFragment = null;
	    switch (id)
	    {
	    	case 1019:
	    	{
	    	    newFragment = new RedeemConfirmDialogFragment(this, this.displayManager, title);
	    	    break;
	    	}
	    	case 1020:
	    	{
	    	    newFragment = new DemoLimitDialog(this, title);
	    	    break;
	    	}
	    	case 1021:
	    	{
	    	    newFragment = new ConfirmDialogFragment(this, title, this.lastDatabaseName);
	    	    break;
	    	}
	    	case 1022:
	    	{
		    	SubscriptionSuccessDialog subscriptionSuccessDialog = new SubscriptionSuccessDialog(title);
		    	subscriptionSuccessDialog.setActions(positiveAction, negativeAction);
	    	    newFragment = subscriptionSuccessDialog;
	    	    break;
	    	}
	    	case 1023:
	    	{
		    	MessageDialogFragment messageDialogFragment = new MessageDialogFragment(title, message);
		    	messageDialogFragment.setActions(positiveAction, negativeAction);
	    	    newFragment = messageDialogFragment;
	    	    break;
	    	}
	    	case 1024:
	    	{
		    	TitledMessageDialog titledMessageDialog = new TitledMessageDialog(title, message);
		    	titledMessageDialog.setActions(positiveAction, negativeAction);
	    	    newFragment = titledMessageDialog;
	    	    break;
	    	}
	    	case 1025:
	    	{
		    	ConfirmMessageDialog confirmMessageDialog = new ConfirmMessageDialog(title, message);
		    	confirmMessageDialog.setActions(positiveAction, negativeAction);
	    	    newFragment = confirmMessageDialog;
	    	    break;
	    	}
	    	default:
	    	{
	    		break;
	    	}
	    }
	    if (newFragment != null)
	    {
		    // Uses the platform fragment manager, matching the android.app DialogFragment type,
		    // under the tag "dialog".
		    newFragment.show(this.getFragmentManager(), "dialog");
	    }

	}
	
	public abstract String getFileTitle();

	public abstract String getSubtitle();
	
	/**
	 * Called by UsbPermissionReceiver after each attempt to open a permitted device, even when
	 * opening threw.
	 */
	protected abstract void refreshReader();

	public abstract long getActivityIndexNumber();
	
	public abstract long getLatestIndexNumber();
	
    /**
     * Codes 111 and 112 return a picked file path for the primary and secondary database, while
     * 113 and 114 return a display name plus a filename. Stored values are overwritten as soon as
     * an OK result arrives, even when the filename turns out null. Only a non-null filename
     * updates and redraws the display, and results other than RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode)
	    {
	        case 111:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	            	this.databaseFilename = data.getStringExtra("SelectedFilePath");
	            	if (this.databaseFilename != null)
	            	{
	    				this.showDialogFragment(1014);
	    				{
	    		    		// Here the display shows the file path itself, because 111 and 112
	    		    		// return no separate name.
	    		    		this.displayManager.setValue(DataKey.DATABASE, this.databaseFilename);
	    		    		this.displayManager.refreshDisplay(true);
	    				}
	            	}
	        	}
	        	break;
	        }
	        case 112:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	            	this.secondaryDatabaseFilename = data.getStringExtra("SelectedFilePath");
	            	if (this.secondaryDatabaseFilename != null)
	            	{
	    				this.showDialogFragment(1015);
	    				{
	    		    		this.displayManager.setValue(DataKey.SECONDARY_DATABASE, this.secondaryDatabaseFilename);
	    		    		this.displayManager.refreshDisplay(true);
	    				}
	            	}
	        	}
	        	break;
	        }
	        case 113:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	        		// An OK result must carry extras, since the bundle is read without a null
	        		// check.
	        		Bundle extras = data.getExtras();
	            	this.databaseName = extras.getString("DATABASE_NAME");
	            	this.databaseFilename = extras.getString("DATABASE_FILENAME");
	            	if (this.databaseFilename != null)
	            	{
	    		    	this.displayManager.setValue(DataKey.DATABASE, this.databaseName);
	    		    	this.displayManager.refreshDisplay(true);
	            	}
	        	}
	        	break;
	        }
	        case 114:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	        		Bundle extras = data.getExtras();
	            	this.secondaryDatabaseName = extras.getString("DATABASE_NAME");
	            	this.secondaryDatabaseFilename = extras.getString("DATABASE_FILENAME");
	            	if (this.secondaryDatabaseFilename != null)
	            	{
	    		    	this.displayManager.setValue(DataKey.SECONDARY_DATABASE, this.secondaryDatabaseName);
	    		    	this.displayManager.refreshDisplay(true);
	            	}
	        	}
	        	break;
	        }
	        case 555:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	        		data.getExtras();
	            	this.databaseName = null;
	            	this.databaseFilename = null;
	            	if (this.databaseFilename != null)
	            	{
	    		    	this.displayManager.setValue(DataKey.DATABASE, this.databaseName);
	    		    	this.displayManager.refreshDisplay(true);
	            	}
	        	}
	        	break;
	        }
	    }
    }	

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {

    	// The subclass's display manager must exist before this runs, because restored names are
    	// pushed into it right away.
    	this.databaseName = savedInstanceState.getString("DatabaseName");
    	this.secondaryDatabaseName = savedInstanceState.getString("SecondaryDatabaseName");
    	this.databaseFilename = savedInstanceState.getString("DatabaseFilename");
    	this.secondaryDatabaseFilename = savedInstanceState.getString("SecondaryDatabaseFilename");
    	// A restored name is kept and shown only if its filename also came back; otherwise the
    	// name is cleared while any filename stays.
    	if ((this.databaseName != null) && (this.databaseFilename != null))
    	{
    		this.displayManager.setValue(DataKey.DATABASE, this.databaseName);
    		this.displayManager.refreshDisplay(true);
    	}
    	else
    	{
        	this.databaseName = null;
    	}
    	if ((this.secondaryDatabaseName != null) && (this.secondaryDatabaseFilename != null))
    	{
    		this.displayManager.setValue(DataKey.SECONDARY_DATABASE, this.secondaryDatabaseName);
    		this.displayManager.refreshDisplay(true);
    	}
    	else
    	{
        	this.secondaryDatabaseName = null;
    	}

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    	// Keys must match those read in onRestoreInstanceState; null fields are saved as null and
    	// restore as null.
    	outState.putString("DatabaseName", this.databaseName);
    	outState.putString("SecondaryDatabaseName", this.secondaryDatabaseName);
    	outState.putString("DatabaseFilename", this.databaseFilename);
    	outState.putString("SecondaryDatabaseFilename", this.secondaryDatabaseFilename);

    	super.onSaveInstanceState(outState);

    }
    
    @Override
    protected void onStop()
    {
    	// Closed before the superclass stop on every stop, so the reader is not left open while
    	// the screen is hidden.
    	this.readerManager.closeReader();
    	super.onStop();
    }

	protected ReaderManager readerManager;

	protected DisplayManager displayManager;

	protected PersistenceManager persistenceManager;

    /**
     * Only read here, as the extra argument for dialog 1021.
     */
    protected String lastDatabaseName;
    
    /**
     * Filled by onActivityResult and carried across recreation by the instance-state methods.
     */
    private String databaseName;

    private String secondaryDatabaseName;
    
    private String databaseFilename;

    private String secondaryDatabaseFilename;

    /**
     * Bound to this activity at construction so it can reach readerManager and refreshReader; it
     * is not registered in this class.
     */
    protected final BroadcastReceiver usbPermissionReceiver = new UsbPermissionReceiver(this);
	
}
