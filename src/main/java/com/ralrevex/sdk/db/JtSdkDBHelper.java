/*
 * Saves account credentials in the app-private SQLite database jtsdk.db, one row per account.
 */
package com.ralrevex.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地账号数据库，每个账号一行
 */
public class JtSdkDBHelper {
    private static JtSdkDBHelper instance;

    public static synchronized JtSdkDBHelper getInstance() {
        if (instance == null) {
            instance = new JtSdkDBHelper();
        }
        return instance;
    }

    public void insertOrUpdateDB(Context context, String account, String pwd, int type) {
        SQLiteDatabase db = context.openOrCreateDatabase("jtsdk.db", Context.MODE_PRIVATE, null);
        // The table is created on every write, so callers need no setup step.
        db.execSQL("CREATE TABLE IF NOT EXISTS jt_account (account TEXT PRIMARY KEY, pwd TEXT, type INTEGER)");
        // INSERT OR REPLACE on the account primary key means that saving an existing account
        // overwrites its pwd and type and adds no row.
        db.execSQL("INSERT OR REPLACE INTO jt_account (account, pwd, type) VALUES (?, ?, ?)", new Object[]{account, pwd, type});
        db.close();
    }
}
