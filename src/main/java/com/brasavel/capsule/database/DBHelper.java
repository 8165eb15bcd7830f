/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate on a fresh install and onUpgrade when the stored version is below the one passed
 * to its constructor. onCreate builds five tables (capsule, position, system_msg, app_set,
 * message_list) and relies on DBUpgrade for the version 18 capsule columns. onUpgrade walks from
 * the stored version toward 18 and runs the DBUpgrade step for each version that has one. Both
 * paths are meant to end with the same schema.
 */
package com.brasavel.capsule.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.utils.FileLogger;

/**
 * Opens "com.brasavel.capsule.db" at schema version 18. Raising this number makes existing installs
 * run onUpgrade from their stored version.
 */
public class DBHelper extends SQLiteOpenHelper {
    DBHelper(Context context) {
        // The null factory makes queries return the platform's default cursors.
        super(context, "com.brasavel.capsule.db", null, 18);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the full current schema here. Any column added by an upgrade must
        // also appear in these statements, or be added by its step below, as version 18's are.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS capsule (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "holderId TEXT,"
                    + "frequency INTEGER,"
                    + "holderName TEXT,"
                    + "avatar TEXT,"
                    + "monitorId TEXT,"
                    + "choose INTEGER,"
                    + "sim TEXT,"
                    + "admin INTEGER,"
                    + "imei TEXT,"
                    + "deviceType TEXT,"
                    + "sex TEXT,"
                    + "relation TEXT,"
                    + "height TEXT,"
                    + "weight TEXT,"
                    + "grade TEXT,"
                    + "birthday TEXT,"
                    + "isMoveRemind TEXT,"
                    + "staticopen TEXT,"
                    + "starthours TEXT,"
                    + "endhours TEXT,"
                    + "channelSms TEXT" + ")"
                    + ";");
            // Must follow the capsule CREATE, since it adds columns to that table; it throws if
            // any of its columns already exists.
            DBUpgrade.upgradeToVersion18(db);
            // Holds location records; _id is plain TEXT with no key constraint, so duplicate ids
            // are accepted. The radius column is also added by the version 17 step on upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS position (_id TEXT,"
                    + "holderId TEXT,"
                    + "longitude TEXT,"
                    + "latitude TEXT,"
                    + "date TEXT,"
                    + "station TEXT,"
                    + "electric INTEGER,"
                    + "outrange INTEGER,"
                    + "address TEXT,"
                    + "locationMode TEXT,"
                    + "nearPositionCount INTEGER,"
                    + "quantum TEXT,"
                    + "radius TEXT" + ")"
                    + ";");
            // INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid, so ids supplied by the
            // caller are kept and a missing one gets the next rowid.
            db.execSQL("CREATE TABLE IF NOT EXISTS system_msg (_id INTEGER PRIMARY KEY,"
                    + "type INTEGER,"
                    + "remark TEXT,"
                    + "address TEXT,"
                    + "longitude TEXT,"
                    + "latitude TEXT,"
                    + "radius TEXT,"
                    + "barrierId TEXT,"
                    + "memberId TEXT,"
                    + "date TEXT,"
                    + "state INTEGER,"
                    + "imei TEXT,"
                    + "messageId TEXT,"
                    + "adminId TEXT,"
                    + "adminMobile TEXT,"
                    + "memberMobile TEXT" + ")"
                    + ";");
            db.execSQL("CREATE TABLE IF NOT EXISTS app_set (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "app_isdisturb TEXT,"
                    + "app_disturb_time TEXT,"
                    + "forced_ring TEXT,"
                    + "remark TEXT"
                    + ")"
                    + ";");
            // Includes remark, which is why upgradeToVersion13 checks for the column before adding
            // it.
            db.execSQL("CREATE TABLE IF NOT EXISTS message_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "holderId TEXT,"
                    + "sim TEXT,"
                    + "name TEXT,"
                    + "longitude TEXT,"
                    + "latitude TEXT,"
                    + "date TEXT,"
                    + "timelong TEXT,"
                    + "flag TEXT,"
                    + "isRead INTEGER,"
                    + "address TEXT,"
                    + "ispush TEXT,"
                    + "url TEXT,"
                    + "type TEXT,"
                    + "messageId TEXT," + "remark TEXT" + ");");
        } catch (Exception e) {
            // All statements share one try, so an error stops the remaining CREATEs. The exception
            // is only logged, and the helper still records version 18, leaving the tables after
            // the failure absent.
            FileLogger.e("DB", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        // version is the version the database is at before each step, so case N runs the upgrade
        // to N+1. For example, old 12 and new 18 runs the steps to 13, 17 and 18. Versions 13 to
        // 15 have no case and change nothing.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
                // Starting from version 1, the first iteration matches no case, so a version 1
                // database begins with this step.
                case 2:
                    try {
                        DBUpgrade.upgradeToVersion3(sqliteDatabase);
                    } catch (Exception e) {
                        FileLogger.e("DB", e);
                        // Stops at the first failing step and skips the rest. Because the method
                        // returns normally, the helper still records version 18, so skipped steps
                        // are not retried on the next open.
                        return;
                    }
                    break;
                case 3:
                    try {
                        DBUpgrade.upgradeToVersion4(sqliteDatabase);
                    } catch (Exception e) {
                        FileLogger.e("DB", e);
                        return;
                    }
                    break;
                case 12:
                    try {
                        DBUpgrade.upgradeToVersion13(sqliteDatabase);
                    } catch (Exception e) {
                        FileLogger.e("DB", e);
                        return;
                    }
                    break;
                case 16:
                    try {
                        DBUpgrade.upgradeToVersion17(sqliteDatabase);
                    } catch (Exception e) {
                        FileLogger.e("DB", e);
                        return;
                    }
                    break;
                case 17:
                    try {
                        DBUpgrade.upgradeToVersion18(sqliteDatabase);
                    } catch (Exception e) {
                        FileLogger.e("DB", e);
                        return;
                    }
                    break;
            }
        }
    }

}
