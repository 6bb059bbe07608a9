/*
 * Supplies the fixed command string FFCA000000 and the NEW_UID data key to the refreshable base.
 */
package com.dalberix.ciloyalty;

public class NewUidCardType extends BaseRefreshable {

    private static final DataKey NEW_UID_KEY = DataKey.NEW_UID;

    @Override
    public String getCommand() {
        return "FFCA000000";
    }

    @Override
    public DataKey getDataKey() {
        return NEW_UID_KEY;
    }
}
