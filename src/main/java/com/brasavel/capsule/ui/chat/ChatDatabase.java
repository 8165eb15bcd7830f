/*
 * Wraps one table whose name comes from the factory and passes query, insert, update and delete
 * straight to SQLiteDatabase with that name filled in. db() creates the table lazily the first
 * time any call needs it; dropTable clears the flag so the next call recreates it empty. The
 * static drawable arrays are lookup tables for rendering emoji and sticker messages and are not
 * touched by the database code.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.R;

/**
 * Messages of one conversation (my id, friend id), kept in their own table of the chat database.
 * The table is created on first use and again after dropTable. Also holds the emoji and sticker
 * drawables, indexed by message code.
 */
public class ChatDatabase {

    /** Emoji for most devices: one page of 18, codes 101-118. */
    public static final int[] emoji_list = {
            R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6,
            R.drawable.emoji_7, R.drawable.emoji_8, R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
            R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18
    };

    /** Emoji for device type "41": three pages of 18, codes 101-154. */
    public static final int[] k11_emoji = {
            R.drawable.k11_emoji_1, R.drawable.k11_emoji_2, R.drawable.k11_emoji_3, R.drawable.k11_emoji_4, R.drawable.k11_emoji_5, R.drawable.k11_emoji_6,
            R.drawable.k11_emoji_7, R.drawable.k11_emoji_8, R.drawable.k11_emoji_9, R.drawable.k11_emoji_10, R.drawable.k11_emoji_11, R.drawable.k11_emoji_12,
            R.drawable.k11_emoji_13, R.drawable.k11_emoji_14, R.drawable.k11_emoji_15, R.drawable.k11_emoji_16, R.drawable.k11_emoji_17, R.drawable.k11_emoji_18,
            R.drawable.k11_emoji_19, R.drawable.k11_emoji_20, R.drawable.k11_emoji_21, R.drawable.k11_emoji_22, R.drawable.k11_emoji_23, R.drawable.k11_emoji_24,
            R.drawable.k11_emoji_25, R.drawable.k11_emoji_26, R.drawable.k11_emoji_27, R.drawable.k11_emoji_28, R.drawable.k11_emoji_29, R.drawable.k11_emoji_30,
            R.drawable.k11_emoji_31, R.drawable.k11_emoji_32, R.drawable.k11_emoji_33, R.drawable.k11_emoji_34, R.drawable.k11_emoji_35, R.drawable.k11_emoji_36,
            R.drawable.k11_emoji_37, R.drawable.k11_emoji_38, R.drawable.k11_emoji_39, R.drawable.k11_emoji_40, R.drawable.k11_emoji_41, R.drawable.k11_emoji_42,
            R.drawable.k11_emoji_43, R.drawable.k11_emoji_44, R.drawable.k11_emoji_45, R.drawable.k11_emoji_46, R.drawable.k11_emoji_47, R.drawable.k11_emoji_48,
            R.drawable.k11_emoji_49, R.drawable.k11_emoji_50, R.drawable.k11_emoji_51, R.drawable.k11_emoji_52, R.drawable.k11_emoji_53, R.drawable.k11_emoji_54
    };

    /** Stickers for device type "41": three pages of 8, codes 201-224. */
    public static final int[] k11_sticker = {
            R.drawable.k11_sticker_1, R.drawable.k11_sticker_2, R.drawable.k11_sticker_3, R.drawable.k11_sticker_4, R.drawable.k11_sticker_5, R.drawable.k11_sticker_6,
            R.drawable.k11_sticker_7, R.drawable.k11_sticker_8, R.drawable.k11_sticker_9, R.drawable.k11_sticker_10, R.drawable.k11_sticker_11, R.drawable.k11_sticker_12,
            R.drawable.k11_sticker_13, R.drawable.k11_sticker_14, R.drawable.k11_sticker_15, R.drawable.k11_sticker_16, R.drawable.k11_sticker_17, R.drawable.k11_sticker_18,
            R.drawable.k11_sticker_19, R.drawable.k11_sticker_20, R.drawable.k11_sticker_21, R.drawable.k11_sticker_22, R.drawable.k11_sticker_23, R.drawable.k11_sticker_24
    };

    /** Stickers sent as plain codes 1-16: two pages of 8. */
    public static final int[] sticker_1_list = {
            R.drawable.sticker1_1, R.drawable.sticker1_2, R.drawable.sticker1_3, R.drawable.sticker1_4, R.drawable.sticker1_5, R.drawable.sticker1_6,
            R.drawable.sticker1_7, R.drawable.sticker1_8, R.drawable.sticker1_9, R.drawable.sticker1_10, R.drawable.sticker1_11, R.drawable.sticker1_12,
            R.drawable.sticker1_13, R.drawable.sticker1_14, R.drawable.sticker1_15, R.drawable.sticker1_16
    };

    /** Stickers for types "21"/"35": two pages of 8, codes 201-216. */
    public static final int[] sticker_2_list = {
            R.drawable.sticker2_1, R.drawable.sticker2_2, R.drawable.sticker2_3, R.drawable.sticker2_4, R.drawable.sticker2_5, R.drawable.sticker2_6,
            R.drawable.sticker2_7, R.drawable.sticker2_8, R.drawable.sticker2_9, R.drawable.sticker2_10, R.drawable.sticker2_11, R.drawable.sticker2_12,
            R.drawable.sticker2_13, R.drawable.sticker2_14, R.drawable.sticker2_15, R.drawable.sticker2_16
    };

    /** Stickers for device type "42": pages of 8, 8 and 2; the last page reads entries 28-29. */
    public static final int[] k15_emoji_list = {
            R.drawable.k15_emoji_1, R.drawable.k15_emoji_2, R.drawable.k15_emoji_3, R.drawable.k15_emoji_4, R.drawable.k15_emoji_5, R.drawable.k15_emoji_6,
            R.drawable.k15_emoji_7, R.drawable.k15_emoji_8, R.drawable.k15_emoji_9, R.drawable.k15_emoji_10, R.drawable.k15_emoji_11, R.drawable.k15_emoji_12,
            R.drawable.k15_emoji_13, R.drawable.k15_emoji_14, R.drawable.k15_emoji_15, R.drawable.k15_emoji_16, R.drawable.k15_emoji_17, R.drawable.k15_emoji_18,
            R.drawable.k15_emoji_19, R.drawable.k15_emoji_20, R.drawable.k15_emoji_21, R.drawable.k15_emoji_22, R.drawable.k15_emoji_23, R.drawable.k15_emoji_24,
            R.drawable.k15_emoji_25, R.drawable.k15_emoji_26, R.drawable.k15_emoji_27, R.drawable.k15_emoji_28, R.drawable.k15_emoji_29, R.drawable.k15_emoji_30
    };

    /**
     * Shared helper from ChatDbFactory, so every conversation's table lives in the same database
     * file.
     */
    private final SQLiteOpenHelper mHelper;
    /**
     * Concatenated into SQL as is, so it must contain only letters, digits and '_', as the factory
     * makes it.
     */
    private final String mTable;
    /**
     * True once CREATE TABLE has run for this instance; read and written only under the object's
     * lock in db() and dropTable.
     */
    private boolean mCreated;

    /**
     * Package-private: instances are made here in the package, by ChatDbFactory, which caches one
     * per conversation.
     */
    ChatDatabase(SQLiteOpenHelper helper, String table) {
        mHelper = helper;
        mTable = table;
    }

    /**
     * synchronized so two threads making their first call do not both run the create and then race
     * on the flag.
     */
    private synchronized SQLiteDatabase db() {
        // Opens the helper's connection or reuses it; this can block on disk and throws if the
        // file cannot be opened.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (!mCreated) {
            // IF NOT EXISTS keeps this harmless when the table is already on disk from an earlier
            // run, where mCreated starts false again.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + mTable + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, direction INTEGER, "
                    + "time INTEGER, path TEXT, length INTEGER, type INTEGER, msg TEXT, "
                    + "state INTEGER, url TEXT, latitude REAL, longitude REAL, reportTime INTEGER, "
                    + "address TEXT, title TEXT, content TEXT, target INTEGER, contentUrl TEXT)");
            // Set only after execSQL returns, so a create that throws is retried on the next call.
            mCreated = true;
        }
        return db;
    }

    /**
     * Arguments follow SQLiteDatabase.query with no GROUP BY or HAVING; limit is a string such as
     * "20" or "40,20", and the caller must close the cursor.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db().query(mTable, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * Returns the new _id, or -1 when the insert fails.
     */
    public long insert(ContentValues values) {
        return db().insert(mTable, null, values);
    }

    /**
     * Returns the count of rows changed; a null whereClause updates every message in the
     * conversation.
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(mTable, values, whereClause, whereArgs);
    }

    /**
     * Returns the count of rows removed; a null whereClause empties the table but keeps it, unlike
     * dropTable.
     */
    public int delete(String whereClause, String[] whereArgs) {
        return db().delete(mTable, whereClause, whereArgs);
    }

    /** Removes the conversation; the next call starts with an empty table. */
    public synchronized void dropTable() {
        // Goes to the connection directly, not through db(), so a table that was never created is
        // not made just to be dropped.
        mHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + mTable);
        // Cleared under the same lock as db(), so the next call recreates the table.
        mCreated = false;
    }
}
