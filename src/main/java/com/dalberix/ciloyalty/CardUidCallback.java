/*
 * Receives a card UID and an HCE flag; the uid may be null.
 */
package com.dalberix.ciloyalty;

public interface CardUidCallback {

    void onUidRead(byte[] uid, boolean hceCard);
}
