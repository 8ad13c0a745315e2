/*
 * Names the SQLite table and columns for saved sessions, so that table creation and queries share
 * one spelling, with _ID inherited from BaseColumns.
 */
package com.dalrilin.tangytimer.data;

import android.provider.BaseColumns;

public class SessionListContract {

    public static final class SessionListEntry implements BaseColumns{

        public static final String TABLE_NAME = "sessionlist";
        public static final String COLUMN_POMODORO_COUNT ="pomodoroCount";
        public static final String COLUMN_SESSION_NAME = "sessionName";
        public static final String COLUMN_TIMESTAMP = "timestamp";

    }
}
