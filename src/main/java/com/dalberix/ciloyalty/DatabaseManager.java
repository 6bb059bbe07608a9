/*
 * Creates and upgrades the loyalty SQLite database, which is kept as a .db file under a CI folder
 * on external storage. getDatabaseFile builds the path that databaseExists, createDatabase and
 * upgradeDatabase all use. createDatabase lays down the version 8 schema in one transaction.
 * upgradeDatabase moves an older file forward one version at a time until it reaches 8. Both
 * return the file path on success, and return null after logging a failure, so callers test the
 * result for null instead of catching exceptions.
 */
package com.dalberix.ciloyalty;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class DatabaseManager {

    /**
     * Builds <external storage>/CI/<databaseDirectory>/<databaseFilename>.db without touching the
     * disk, so the folders and the file may not exist yet; for example ("shop", "loyalty") ends in
     * CI/shop/loyalty.db. Any exception is logged and null is returned.
     */
    public static File getDatabaseFile(String databaseDirectory,
            String databaseFilename) {

        File result = null;
        try {
            File externalStorage = Environment.getExternalStorageDirectory();
            File parentDirectory = new File(externalStorage, "CI");
            File subDirectory = new File(parentDirectory, databaseDirectory);
            result = new File(subDirectory, databaseFilename + ".db");
        } catch (Exception e) {
            DebugLog.logError("DatabaseManager",
                    "Cannot get database filename", e);
        }
        return result;
    }

    /**
     * Looks the name up in sqlite_master. DISTINCT folds the table's own row and its index rows,
     * which share the same tbl_name, into one, and any row at all counts as existing. A null name
     * is sent as the text "null" by String.valueOf.
     */
    protected static boolean tableExists(SQLiteDatabase db, String tableName) {

        boolean result = false;
        String tableExistsSql = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name=?";
        Cursor tableExistsCursor = db.rawQuery(tableExistsSql,
                new String[] { String.valueOf(tableName) });
        if (tableExistsCursor != null) {
            result = (tableExistsCursor.getCount() > 0);
            tableExistsCursor.close();
        }
        return result;
    }

    /**
     * Checks only that the file is on disk, not its tables or version. If getDatabaseFile returned
     * null, the exception from exists is caught and false is returned.
     */
    public static boolean databaseExists(String databaseDirectory,
            String databaseFilename) {

        boolean result = false;
        try {
            File file = getDatabaseFile(databaseDirectory, databaseFilename);
            result = file.exists();
        } catch (Exception e) {
            DebugLog.logError("DatabaseManager",
                    "Cannot check database existence", e);
        }
        return result;
    }

    /**
     * Creates the full version 8 schema directly rather than through the upgrade steps. The CREATE
     * statements have no IF NOT EXISTS, so running this on a file that already holds these tables
     * fails, rolls back and returns null.
     */
    public static String createDatabase(String databaseDirectory,
            String databaseFilename) {

        String result = null;
        try {
            File file = getDatabaseFile(databaseDirectory, databaseFilename);
            File fileDirectory = file.getParentFile();
            // The result of mkdirs is ignored; if the folders cannot be made, the open below
            // throws and the method returns null.
            fileDirectory.mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.beginTransaction();
                // The version is written inside the same transaction as the schema, so
                // upgradeDatabase later finds 8 and skips every step.
                db.setVersion(8);
                db.execSQL("CREATE TABLE LoyaltyActivities ("
                        +
                        "indexNumber integer primary key autoincrement, " +
                        "uid varchar(50) not null, " +
                        "amount integer default 0, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE TABLE LoyaltyRedemptions ("
                        +
                        "indexNumber integer primary key autoincrement, " +
                        "uid varchar(50) not null, " +
                        "lastActivityIndexNumber integer not null, " +
                        "redemptionAmount integer default 0, " +
                        "redemptionVisits integer default 0, " +
                        "redemptionDescription varchar(200) default '', " +
                        "remainingAmount integer default 0, " +
                        "remainingVisits integer default 0, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE TABLE LoyaltyRewards ("
                        +
                        "indexNumber integer primary key autoincrement, " +
                        "active integer default 0, " +
                        "amount integer default 0, " +
                        "visits integer default 0, " +
                        "description varchar(200) not null, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE TABLE LocationLoyaltyMap (" +
                        "locationUID varchar(50) primary key, " +
                        "loyaltyUID varchar(50) not null, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE TABLE Properties (" +
                        "name varchar(50) primary key, " +
                        "value varchar(100) not null, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE TABLE Payments (" +
                        "indexNumber integer primary key autoincrement, " +
                        "amount decimal(12,2) default 0.0, " +
                        "description varchar(500) not null, " +
                        "savedTime datetime default current_timestamp" +
                        ");");
                db.execSQL("CREATE INDEX loyaltyActivityUIDIndex ON LoyaltyActivities (uid);");
                db.execSQL("CREATE INDEX loyaltyActivityAmountIndex ON LoyaltyActivities (amount);");
                db.execSQL("CREATE INDEX loyaltyActivitySavedTimeIndex ON LoyaltyActivities (savedTime);");
                db.execSQL("CREATE INDEX loyaltyRedemptionUIDIndex ON LoyaltyRedemptions (uid);");
                db.execSQL("CREATE INDEX loyaltyRedemptionSavedTimeIndex ON LoyaltyRedemptions (savedTime);");
                db.execSQL("CREATE INDEX loyaltyRedemptionLastIndexNumberIndex ON LoyaltyRedemptions (lastActivityIndexNumber);");
                db.execSQL("CREATE INDEX paymentSavedTimeIndex ON Payments (savedTime);");
                // Seeds ten LoyaltyRewards rows with an empty description and the column defaults
                // (active, amount and visits all 0), which gives indexNumber 1 to 10 on a new
                // table. The version 1 to 2 upgrade adds the same ten rows.
                for (int i = 1; i <= 10; i++) {
                    db.execSQL("INSERT INTO LoyaltyRewards (description) VALUES ('')");
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Rethrowing lets finally end the transaction without setTransactionSuccessful,
                // which rolls back every statement above. The error then reaches the outer catch,
                // which logs it and leaves the result null.
                throw e;
            } finally {
                db.endTransaction();
                db.close();
            }
            result = file.getPath();
        } catch (Exception e) {
            DebugLog.logError("DatabaseManager", "Database creation problem", e);
        }
        return result;
    }

    /**
     * Each if block tests the version left by the block before it. A version 1 file therefore
     * passes through all seven steps in one call and ends at 8, while a version 3 file starts at
     * the 3 to 4 step. A file already at 8, or one at version 0 because openOrCreateDatabase has
     * just created it empty, matches no block and is only closed.
     */
    public static String upgradeDatabase(String databaseDirectory,
            String databaseFilename) {

        String result = null;
        try {
            File file = getDatabaseFile(databaseDirectory, databaseFilename);
            File fileDirectory = file.getParentFile();
            fileDirectory.mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Version 1 files have no LoyaltyRewards table, so this step creates it and adds the
            // same ten blank rows as createDatabase.
            if (db.getVersion() == 1) {
                try {
                    db.beginTransaction();
                    // Each step sets its new version inside its own transaction, so a failed step
                    // rolls back together with its version number and a later call runs it again.
                    db.setVersion(2);
                    db.execSQL("CREATE TABLE LoyaltyRewards ("
                            +
                            "indexNumber integer primary key autoincrement, " +
                            "active integer default 0, " +
                            "amount integer default 0, " +
                            "visits integer default 0, " +
                            "description varchar(200) not null, " +
                            "savedTime datetime default current_timestamp" +
                            ");");
                    for (int i = 1; i <= 10; i++) {
                        db.execSQL("INSERT INTO LoyaltyRewards (description) VALUES ('')");
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // A failing step is rethrown after its rollback, which skips every later step
                    // and makes the method return null.
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 2) {
                try {
                    db.beginTransaction();
                    db.setVersion(3);
                    // Adds the five redemption columns that createDatabase declares directly,
                    // bringing a version 2 LoyaltyRedemptions to the current layout; their
                    // defaults fill these columns in existing rows.
                    db.execSQL("ALTER TABLE LoyaltyRedemptions ADD COLUMN redemptionAmount integer default 0");
                    db.execSQL("ALTER TABLE LoyaltyRedemptions ADD COLUMN redemptionVisits integer default 0");
                    db.execSQL("ALTER TABLE LoyaltyRedemptions ADD COLUMN redemptionDescription varchar(200) default ''");
                    db.execSQL("ALTER TABLE LoyaltyRedemptions ADD COLUMN remainingAmount integer default 0");
                    db.execSQL("ALTER TABLE LoyaltyRedemptions ADD COLUMN remainingVisits integer default 0");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 3) {
                try {
                    db.beginTransaction();
                    db.setVersion(4);
                    db.execSQL("CREATE TABLE LocationLoyaltyMap (" +
                            "locationUID varchar(50) primary key, " +
                            "loyaltyUID varchar(50) not null, " +
                            "savedTime datetime default current_timestamp" +
                            ");");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 4) {
                try {
                    db.beginTransaction();
                    db.setVersion(5);
                    db.execSQL("CREATE TABLE Properties (" +
                            "name varchar(50) primary key, " +
                            "value varchar(100) not null, " +
                            "savedTime datetime default current_timestamp" +
                            ");");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 5) {
                try {
                    db.beginTransaction();
                    db.setVersion(6);
                    db.execSQL("CREATE INDEX loyaltyActivityAmountIndex ON LoyaltyActivities (amount);");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 6) {
                try {
                    db.beginTransaction();
                    db.setVersion(7);
                    // The 4 to 5 step already creates Properties, so a file at version 6 may hold
                    // it. Without this check, CREATE TABLE would fail on such a file and the
                    // upgrade would stop at version 6.
                    if (!DatabaseManager.tableExists(db, "Properties")) {
                        DebugLog.logDebug("DatabaseManager",
                                "Creating property table");
                        db.execSQL("CREATE TABLE Properties (" +
                                "name varchar(50) primary key, " +
                                "value varchar(100) not null, " +
                                "savedTime datetime default current_timestamp" +
                                ");");
                    } else {
                        DebugLog.logDebug("DatabaseManager",
                                "Not creating property table, because it already exists");
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            if (db.getVersion() == 7) {
                try {
                    db.beginTransaction();
                    db.setVersion(8);
                    // The last step adds Payments and its savedTime index, matching what
                    // createDatabase makes for version 8.
                    db.execSQL("CREATE TABLE Payments (" +
                            "indexNumber integer primary key autoincrement, " +
                            "amount decimal(12,2) default 0.0, " +
                            "description varchar(500) not null, " +
                            "savedTime datetime default current_timestamp" +
                            ");");
                    db.execSQL("CREATE INDEX paymentSavedTimeIndex ON Payments (savedTime);");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
            db.close();
            result = file.getPath();
        } catch (Exception e) {
            DebugLog.logError("DatabaseManager", "Database upgrade problem", e);
        }
        return result;
    }
}
