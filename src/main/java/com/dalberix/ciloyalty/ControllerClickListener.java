package com.dalberix.ciloyalty;

import android.view.View;

/**
 * Button listener that stops the controller's action. 
 */
public class ControllerClickListener implements View.OnClickListener {

	private NfcActionController controller ;
	
	public ControllerClickListener(NfcActionController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(View view) {
		// prevent duplicate clicking
		view.setEnabled(false) ;
		
		// The view is enabled again as soon as stopAction returns; if stopAction throws, the view
		// stays disabled.
		this.controller.stopAction() ;
		
		view.setEnabled(true) ;
	}

}
