/*
 * Lists every saved session, newest first, by querying the whole session table through a readable
 * database and handing the Cursor to SessionListAdapter. The adapter reads rows from that Cursor
 * each time it binds an item. So the activity owns both the cursor and the database until
 * onDestroy.
 */
package com.dalrilin.tangytimer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalrilin.tangytimer.data.SessionListContract;
import com.dalrilin.tangytimer.data.SessionListDBHelper;

public class HistoryActivity extends AppCompatActivity {

    private SQLiteDatabase mDb;
    private SessionListAdapter mAdapter;
    private Cursor mCursor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        RecyclerView sessionlistRecyclerView = findViewById(R.id.all_session_list_view);

        sessionlistRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SessionListDBHelper dbHelper = new SessionListDBHelper(this);

        // The database stays open for the activity's life because the adapter reads rows from the
        // cursor whenever it binds an item. onDestroy() closes both.
        mDb = dbHelper.getReadableDatabase();

        // The query needs mDb, so it must run after the database is opened on the line above.
        mCursor = getAllSessions();

        mAdapter = new SessionListAdapter(this, mCursor);
        sessionlistRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database that produced it.
        mCursor.close();
        mDb.close();
        super.onDestroy();
    }


    /**
     * Passing null for the columns and for the selection returns all columns of every row. Sorting
     * on the timestamp with " desc" puts the most recent session at position 0.
     */
    private Cursor getAllSessions(){
        return mDb.query(
                SessionListContract.SessionListEntry.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                SessionListContract.SessionListEntry.COLUMN_TIMESTAMP + " desc"
        );
    }
    

}
