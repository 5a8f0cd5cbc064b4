/*
 * Opens one SQLite database for the process through a synchronized, lazily created singleton and
 * stores third-party credentials in it. The table is created on first open. insertThirdPartyInfo
 * writes one row per app uid, login type and auth type, and the caller chooses whether an existing
 * row wins.
 */
package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.model.ThirdPartyInfo;

/**
 * The SDK's account database; table third_party holds third-party credentials per app uid and
 * login type.
 */
public class AccountSQLiteHelper extends SQLiteOpenHelper {
    private static AccountSQLiteHelper instance;

    private AccountSQLiteHelper(Context context) {
        super(context, "lilith_sdk_account.db", null, 1);
    }

    public static synchronized AccountSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new AccountSQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A login type is stored as its two numbers, so rows are keyed by uid plus both values of
        // the LoginType.
        db.execSQL("CREATE TABLE third_party (app_uid INTEGER NOT NULL, login_type INTEGER NOT NULL,"
                + " auth_type INTEGER NOT NULL, open_id TEXT, token TEXT,"
                + " PRIMARY KEY (app_uid, login_type, auth_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores info; an existing row for the same uid and login type is replaced only when replace.
     */
    public void insertThirdPartyInfo(ThirdPartyInfo info, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("app_uid", info.getAppUid());
        values.put("login_type", info.getLoginType().getLoginType());
        values.put("auth_type", info.getLoginType().getAuthType());
        values.put("open_id", info.getOpenId());
        values.put("token", info.getToken());
        // A conflict is a row with the same uid, login type and auth type. REPLACE deletes that
        // row and inserts the new values; IGNORE keeps the old row and drops the new one. The
        // first call may create the database and run onCreate.
        getWritableDatabase().insertWithOnConflict("third_party", null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }
}
