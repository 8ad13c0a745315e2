/*
 * Checks that the history screen lists stored sessions newest first. The test writes two rows
 * straight into the sessionlist table through SessionListDBHelper and then launches
 * HistoryActivity. It then reads the name and pomodoro count shown in each RecyclerView row. The
 * helpers save and assertRow keep the table's column names and the row view ids in one place.
 */
package com.dalrilin.tangytimer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrilin.tangytimer.data.SessionListDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsSavedSessionsNewestFirstWithNameAndCount() {
        // Both rows are written before HistoryActivity is built.
        SQLiteDatabase db = new SessionListDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        save(db, "Reading", 1, "2026-01-01 09:00:00");
        // Writing has the later timestamp, so newest first puts it at position 0 even though it is
        // inserted second.
        save(db, "Writing", 4, "2026-01-02 09:00:00");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        // Runs pending main-thread work so the RecyclerView has bound its rows before they are
        // counted.
        ShadowLooper.idleMainLooper();
        RecyclerView list = history.findViewById(R.id.all_session_list_view);

        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "Writing", "4");
        assertRow(list, 1, "Reading", "1");
    }

    private static void save(SQLiteDatabase db, String name, int count, String timestamp) {
        ContentValues row = new ContentValues();
        row.put("sessionName", name);
        row.put("pomodoroCount", count);
        row.put("timestamp", timestamp);
        db.insert("sessionlist", null, row);
    }

    private static void assertRow(RecyclerView list, int position, String name, String count) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so a
        // missing row fails on the next line with a NullPointerException rather than an assertion
        // message.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertEquals(name, ((TextView) row.itemView.findViewById(R.id.session_name_text_view)).getText().toString());
        assertEquals(count, ((TextView) row.itemView.findViewById(R.id.pomodoro_count_view)).getText().toString());
    }
}
