/*
 * Holds the one-way schema steps that DBHelper runs, each named for the version it produces;
 * onCreate also calls the version 18 step. The steps issue raw DDL on the given database and catch
 * no errors, so a failing statement throws to the caller and leaves the later statements in that
 * step unrun.
 */
package com.brasavel.capsule.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUpgrade {
    public static void upgradeToVersion3(SQLiteDatabase sqliteDatabase) {
        // Dropping and recreating app_set and message_list discards any rows they held; both are
        // rebuilt with their full column lists.
        sqliteDatabase.execSQL("DROP TABLE IF EXISTS app_set");
        sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS app_set (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "app_isdisturb TEXT," +
                "app_disturb_time TEXT," +
                "forced_ring TEXT," +
                "remark TEXT" +
                ");");

        sqliteDatabase.execSQL("DROP TABLE IF EXISTS message_list");
        sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS message_list (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "holderId TEXT," +
                "sim TEXT," +
                "name TEXT," +
                "longitude TEXT," +
                "latitude TEXT," +
                "date TEXT," +
                "timelong TEXT," +
                "flag TEXT," +
                "isRead INTEGER," +
                "address TEXT," +
                "ispush TEXT," +
                "url TEXT," +
                "type TEXT," +
                "messageId TEXT," +
                "remark TEXT" +
                ");");
        // ADD COLUMN fails if the column already exists, so these statements expect a capsule
        // table from before version 3.
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN height text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
    }

    public static void upgradeToVersion4(SQLiteDatabase sqliteDatabase) {
        // Runs for databases at version 3; a database upgrading from 2 reaches this right after
        // the version 3 step in the same loop.
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN deviceType text");
    }

    public static void upgradeToVersion13(SQLiteDatabase sqliteDatabase) {
        // This runs only for databases upgraded from version 12 or lower. A table rebuilt by the
        // version 3 step already has the column, so it is added only where it is missing.
        Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM message_list LIMIT 0", null);
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names;
        // getColumnIndex gives -1 for a missing column.
        boolean hasRemark = cursor.getColumnIndex("remark") >= 0;
        cursor.close();
        if (!hasRemark) {
            sqliteDatabase.execSQL("ALTER TABLE message_list ADD COLUMN remark text");
        }
    }

    /** The position's accuracy radius, which the full map draws around the marker. */
    public static void upgradeToVersion17(SQLiteDatabase sqliteDatabase) {
        // Runs only when upgrading from version 16; onCreate already includes radius in position.
        sqliteDatabase.execSQL("ALTER TABLE position ADD COLUMN radius TEXT");
    }

    /**
     * Unlike the version 13 step, it has no existence check, so calling it twice on one capsule
     * table throws on the first duplicate column.
     */
    public static void upgradeToVersion18(SQLiteDatabase sqliteDatabase) {
        // The holder's time zone, scene mode, auto answer and mcc, which the watch settings show
        // after a reload.
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN timeZone text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN aduiotype text");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN answer INTEGER");
        sqliteDatabase.execSQL("ALTER TABLE capsule ADD COLUMN mcc text");
    }
}
