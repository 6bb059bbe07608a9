/*
 * Defines the Activities, UserUIDMap and SavedUsers schema for an SQLiteOpenHelper, and supplies
 * static helpers that bind values to the parameters of a prepared SQLiteStatement. Parameter
 * positions are 1-based. Each helper returns the statement it was given, so calls can be chained,
 * and null strings become SQL NULL through bindNullableString. Values come from the arguments,
 * from a RewardRecord, or from the UID stored in a DisplayManager.
 */
package com.dalberix.ciloyalty;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class LoyaltyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * A null name makes SQLiteOpenHelper use an in-memory database, here at version 1 and with a
     * null context; onCreate runs when that database is first opened.
     */
    protected LoyaltyDatabaseHelper() {

        super(null, null, 1, new SQLiteDatabase.OpenParams.Builder().build());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE Activities (" +
                "indexNumber integer primary key autoincrement, " +
                "uid varchar(50) not null, " +
                "savedTime datetime default current_timestamp, " +
                "savedLocalDateString varchar(10) default (date('now','localtime'))" +
                ");");

        db.execSQL("CREATE TABLE UserUIDMap (" +
                "icNumber varchar(12) not null, " +
                "uid varchar(50) not null, " +
                "savedTime datetime default current_timestamp, " +
                "primary key (icNumber, uid)" +
                ");");

        db.execSQL("CREATE TABLE SavedUsers (" +
                "icNumber varchar(12) not null primary key, " +
                "name varchar(50), " +
                "birthDate varchar(10), " +
                "gender varchar(1), " +
                "citizenship varchar(20), " +
                "address1 varchar(50), " +
                "address2 varchar(50), " +
                "address3 varchar(50), " +
                "address4 varchar(50), " +
                "address5 varchar(50), " +
                "address6 varchar(50), " +
                "drivingLicenseType varchar(50), " +
                "vehicleClass varchar(50), " +
                "licenseValidityPeriod varchar(100), " +
                "remark1 varchar(200), " +
                "remark2 varchar(200), " +
                "remark3 varchar(200), " +
                "phoneNumber varchar(50), " +
                "emailAddress varchar(50), " +
                "savedTime datetime default current_timestamp" +
                ");");

        db.execSQL("CREATE INDEX icNumberIndex on SavedUsers (icNumber);");
        db.execSQL("CREATE INDEX savedTimeIndex on SavedUsers (savedTime);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLiteStatement bindLong(SQLiteStatement stmt, long value,
            int position) {

        stmt.bindLong(position, value);
        return stmt;
    }

    /**
     * Binds value1 to parameter 2 and value2 to parameter 1, the reverse of argument order; for
     * example (10, 20) gives ?1 = 20 and ?2 = 10.
     */
    public static SQLiteStatement bindTwoLongs(SQLiteStatement stmt, long value1,
            long value2) {

        SQLiteStatement result = bindLong(stmt, value1, 2);
        return bindLong(result, value2, 1);
    }

    /**
     * Binds the DataKey.UID value currently stored in the DisplayManager to parameter 1, or NULL
     * when none is stored.
     */
    public static SQLiteStatement bindUid(SQLiteStatement stmt,
            DisplayManager displayManager) {

        String uid = displayManager.getValue(DataKey.UID);
        return bindNullableString(stmt, uid, 1);
    }

    public static SQLiteStatement bindUidAndLong(SQLiteStatement stmt,
            DisplayManager displayManager, long longValue) {

        String uid = displayManager.getValue(DataKey.UID);
        SQLiteStatement result = bindNullableString(stmt, uid, 1);
        return bindLong(result, longValue, 2);
    }

    /**
     * Binds enabled as 1 or 0 at position 1, then amount, visits and description at 2 to 4, and
     * the record index at 5.
     */
    public static SQLiteStatement bindRewardRecord(SQLiteStatement stmt,
            RewardRecord reward) {

        SQLiteStatement result = bindLong(stmt, (reward.isEnabled()) ? 1
                : 0, 1);
        result = bindLong(result, reward.getAmount(), 2);
        result = bindLong(result, reward.getVisits(), 3);
        result = bindNullableString(result, reward.getDescription(), 4);
        return bindLong(result, reward.getIndex(), 5);
    }

    public static SQLiteStatement bindString(SQLiteStatement stmt,
            String value) {

        return bindNullableString(stmt, value, 1);
    }

    /**
     * Chooses bindNull for null because SQLiteStatement.bindString rejects a null value.
     */
    private static SQLiteStatement bindNullableString(SQLiteStatement stmt,
            String value, int pos) {

        if (value == null) {
            stmt.bindNull(pos);
        } else {
            stmt.bindString(pos, value);
        }
        return stmt;
    }

    /**
     * Binds seven parameters, uid through remainingVisits, in the column order that
     * DatabaseManager declares for LoyaltyRedemptions.
     */
    public static SQLiteStatement bindRedemption(SQLiteStatement saveStmt,
            String uid, long indexNumber, int amount, int visits,
            String description, int remainingAmount, int remainingVisits) {

        SQLiteStatement result = bindNullableString(saveStmt, uid, 1);
        result = bindLong(result, indexNumber, 2);
        result = bindLong(result, amount, 3);
        result = bindLong(result, visits, 4);
        result = bindNullableString(result, description, 5);
        result = bindLong(result, remainingAmount, 6);
        return bindLong(result, remainingVisits, 7);
    }

    public static SQLiteStatement bindTwoStrings(SQLiteStatement stmt,
            String value1, String value2) {

        SQLiteStatement result = bindNullableString(stmt, value1, 1);
        return bindNullableString(result, value2, 2);
    }
}
