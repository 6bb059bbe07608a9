package com.dalberix.ciloyalty;

/**
 * Controller for NFC actions triggered from buttons.
 */
public interface NfcActionController {
    void stopAction();

    void startAction();

    void onResumeAction();

    boolean isReady();

    /**
     * Confirm buttons call this only after isReady() has returned true.
     */
    void onConfirm();
}
