package com.dalberix.ciloyalty;

/**
 * OK Action of the location confirmation: accepts the pending location.
 */
public class ActionCallback2 implements Action {

	private NfcActionController controller;

	public ActionCallback2(NfcActionController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.onResumeAction();
	}

}
