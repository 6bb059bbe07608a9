/*
 * Subclasses ActivityRecord with no members of its own, inheriting everything unchanged.
 */
package com.dalberix.ciloyalty.nfc;

import com.dalberix.ciloyalty.ActivityRecord;

public class LoyaltyNFCLauncher extends ActivityRecord {
}
