/*
 * A static cache keyed by "myId_friendId" hands back the same ChatDatabase on repeated calls, and
 * all of them share one SQLiteOpenHelper made on first demand. When App.appContext is no longer
 * the context the cache was built with, helper and cache are both discarded and rebuilt. The
 * context argument is never read.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.base.App;

import java.io.File;
import java.util.HashMap;

/**
 * Hands out one ChatDatabase per (my id, friend id) pair, all sharing the file "chat.db", and
 * names the folder that holds a conversation's voice and image files.
 */
public class ChatDbFactory {

    private static final String DB_NAME = "chat.db";
    /**
     * Version 1 with empty onCreate and onUpgrade: the schema lives entirely in ChatDatabase's
     * CREATE TABLE.
     */
    private static final int DB_VERSION = 1;

    private static Context sApp;
    private static SQLiteOpenHelper sHelper;
    private static final HashMap<String, ChatDatabase> sCache = new HashMap<String, ChatDatabase>();

    public static synchronized ChatDatabase createDbWrapper(Context context, String myId, String friendId) {
        // The file belongs to the running application; callers may hold an older context.
        if (sApp != App.appContext) {
            sApp = App.appContext;
            // The next cache miss builds a new helper on the current context.
            sHelper = null;
            sCache.clear();
        }
        // Example: ids "12" and "a-b" give key "12_a-b" and table chat_12_a_b.
        String key = myId + "_" + friendId;
        ChatDatabase db = sCache.get(key);
        if (db == null) {
            if (sHelper == null) {
                sHelper = new SQLiteOpenHelper(sApp, DB_NAME, null, DB_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // Tables are made per conversation by ChatDatabase.
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            // Ids go into the table name, so only letters, digits and '_' are kept.
            db = new ChatDatabase(sHelper, "chat_" + key.replaceAll("[^A-Za-z0-9_]", "_"));
            sCache.put(key, db);
        }
        return db;
    }

    /** Folder for this conversation's files: files/chat/myId_friendId. */
    public static String generateFilePath(String myId, String friendId) {
        // Only builds the path; nothing here creates the folder.
        File dir = new File(new File(App.appContext.getFilesDir(), "chat"), myId + "_" + friendId);
        return dir.getAbsolutePath();
    }
}
