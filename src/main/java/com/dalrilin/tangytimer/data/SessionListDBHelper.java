/*
 * Opens the session-list SQLite database and creates, on first open, a single table built from the
 * SessionListContract names. When the schema version rises, it rebuilds that table.
 */
package com.dalrilin.tangytimer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SessionListDBHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "sessionlist.db";

    /**
     * Raising this number makes the framework call onUpgrade the next time an existing install
     * opens the database.
     */
    static final int DATABASE_VERSION = 1;

    public SessionListDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Row ids autoincrement, so deleted ids are never reused, and the name and count are
        // required. When an insert omits the timestamp, SQLite fills it with the current UTC time.
        final String SQL_CREATE_SESSIONLIST_TABLE = "CREATE TABLE " + SessionListContract.SessionListEntry.TABLE_NAME + " (" +
                SessionListContract.SessionListEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SessionListContract.SessionListEntry.COLUMN_SESSION_NAME + " TEXT NOT NULL, "+
                SessionListContract.SessionListEntry.COLUMN_POMODORO_COUNT + " INTEGER NOT NULL, " +
                SessionListContract.SessionListEntry.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                "); ";
        db.execSQL(SQL_CREATE_SESSIONLIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored session instead of migrating rows, so raising
        // DATABASE_VERSION empties the data before onCreate recreates the table.
        db.execSQL("DROP TABLE IF EXISTS " + SessionListContract.SessionListEntry.TABLE_NAME);
        onCreate(db);
    }
}
