/*
 * Binds the amount-screen views to a shared display manager and hooks the amount field to open
 * amount input on the launcher. The fragment keeps the view inflated in onCreateView. onResume or
 * refreshView then registers three text views under their data keys. This needs setDisplayManager
 * and setLauncher to have been called first; otherwise binding is skipped with a debug log.
 */
package com.dalberix.ciloyalty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.R;

/**
 * Fragment for submitting or showing accumulated amounts and activity numbers. 
 */
public class NfcAmountFragment extends BaseRefreshFragment {
	
	private ActivityRecord launcher ;
	private DisplayManager displayManager ;
	/**
	 * Held from onCreateView so that refreshView can rebind after inflation; it is null before the
	 * view is created.
	 */
	private View fragmentView ;
	
	public void refreshView() {
		updateDisplayManager(this.fragmentView) ;
	}
	
	private void updateDisplayManager(View view) {
		if (view != null) {
			if (this.displayManager != null) {
				if (this.launcher != null) {
					// Runs on every resume and refreshView, so these three registrations repeat
					// each time.
					this.displayManager.addTextView(DataKey.ACCUMULATED_AMOUNT, (TextView) view.findViewById(R.id.accumulatedAmountDup)) ;
					this.displayManager.addTextView(DataKey.ACCUMULATED_ACTIVITIES, (TextView) view.findViewById(R.id.accumulatedActivitiesDup)) ;
					this.displayManager.addTextView(DataKey.INPUT_AMOUNT, (TextView) view.findViewById(R.id.mainScreenAmount)) ;
					
					DebugLog.logDebug("NFCAmountFragment", "updateDisplayManager() has updated the display manager") ;
					
					View viewToHandle = view.findViewById(R.id.mainScreenAmount) ;
					// Checking for an existing listener keeps repeated resumes and refreshes from
					// replacing it with a new ActionClickListener each time.
					if (!viewToHandle.hasOnClickListeners()) {
						viewToHandle.setOnClickListener(new ActionClickListener(this.launcher)) ;
						DebugLog.logDebug("NFCAmountFragment", "updateDisplayManager() has set the amount view on click listener") ;
					} else {
						DebugLog.logDebug("NFCAmountFragment", "updateDisplayManager() notices the amount view already has an on click listener") ;
					}
				} else {
					DebugLog.logDebug("NFCAmountFragment", 
							"updateDisplayManager() is invoked with a null activity, so will not set views") ;
				}
			} else {
				DebugLog.logDebug("NFCAmountFragment", 
						"updateDisplayManager() is invoked with a null display manager, so will not set views") ;
			}
		} else {
			DebugLog.logDebug("NFCAmountFragment", 
					"updateDisplayManager() is invoked with a null fragment view, so will not set views") ;
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the container attaches it.
		this.fragmentView = inflater.inflate(R.layout.nfc_amount_fragment, container, false);
		DebugLog.logDebug("NFCAmountFragment", "NFC amount fragment has inflated its fragment view") ;
		return this.fragmentView ;
	}


	@Override
	public void refresh() {
		DebugLog.logDebug("NFCAmountFragment", "NFC amount fragment takes over display manager") ;
		// Precondition: setDisplayManager must have been called, since displayManager is used
		// directly here without a null check.
		this.displayManager.refreshDisplay(true) ;
	}


	public void setDisplayManager(DisplayManager displayManager) {
		this.displayManager = displayManager ;
	}

	public void setLauncher(ActivityRecord launcher) {
		this.launcher = launcher ;
	}
	
	@Override
	public void onResume() {
		DebugLog.logDebug("NFCAmountFragment", "NFC amount fragment doing onResume() ...") ;
		super.onResume() ;
		
		// Binding happens after super.onResume, once fragmentView from onCreateView exists.
		updateDisplayManager(this.fragmentView) ;
	}

}
