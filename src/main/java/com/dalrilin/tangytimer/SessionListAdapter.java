/*
 * Shows the rows of a session-table Cursor as list items, each with the session name and its
 * pomodoro count. The adapter does not own the cursor: the activity that passes it in keeps it
 * open while the list is shown and closes it afterwards. onCreateViewHolder inflates an item
 * layout and the holder caches its two TextViews. onBindViewHolder moves the cursor to the item's
 * position and copies both columns into them.
 */
package com.dalrilin.tangytimer;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilin.tangytimer.data.SessionListContract;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionViewHolder> {

    private Cursor mCursor;
    private Context mContext;

    public SessionListAdapter(Context context, Cursor cursor) {
        this.mCursor = cursor;
        this.mContext = context;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.session_layout_item, parent, false);
        return new SessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {

        // moveToPosition returns false for a position outside the cursor's rows, and then the
        // holder keeps whatever text it showed before.
        if(mCursor.moveToPosition(position)) {
            // Column indices are looked up by name on every bind, so the column order of the query
            // does not matter.
            String sessionName = mCursor.getString(mCursor.getColumnIndex(SessionListContract.SessionListEntry.COLUMN_SESSION_NAME));
            int pomodoroCount = mCursor.getInt(mCursor.getColumnIndex(SessionListContract.SessionListEntry.COLUMN_POMODORO_COUNT));

            holder.pomodoroCountTextView.setText(String.valueOf(pomodoroCount));
            holder.sessionNameTextView.setText(sessionName);
        }

    }

    @Override
    public int getItemCount() {
        // The item count is the cursor's row count, which stays fixed because the adapter never
        // receives another cursor.
        return mCursor.getCount();
    }

    class SessionViewHolder extends RecyclerView.ViewHolder {

        TextView pomodoroCountTextView;
        TextView sessionNameTextView;

        public SessionViewHolder(View itemView) {
            super(itemView);
            sessionNameTextView = itemView.findViewById(R.id.session_name_text_view);
            pomodoroCountTextView = itemView.findViewById(R.id.pomodoro_count_view);

        }
    }


}
