/*
 * Runs a countdown for work periods and for short and long breaks, with durations in minutes read
 * from the default shared preferences and kept current by the change listener. The button
 * listeners set up in onCreate all lead to startStop, which either starts a CountDownTimer from
 * timeLeftInMilliseconds or cancels it, with timerRunning recording which; pause and resume reuse
 * the same toggle. When a countdown ends it may post a notification and then clicks the stop
 * button to restore the idle screen. The floating action button opens a dialog that stores a named
 * session in the SQLite table HistoryActivity lists, then starts one countdown covering all of its
 * pomodoros.
 */
package com.dalrilin.tangytimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilin.tangytimer.data.SessionListContract;
import com.dalrilin.tangytimer.data.SessionListDBHelper;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MainActivity";
    private TextView countdownText;
    /**
     * Null until the first startTimer call, and replaced by a new instance on every start.
     */
    private CountDownTimer countDownTimer;

    private Button pomodoroButton;
    private Button stopButton;
    private Button shortBreakButton;
    private Button longBreakButton;
    private Button pauseButton;

    private FloatingActionButton floatingActionButton;

    public NotificationCompat.Builder mBuilder;
    public NotificationManager mNotificationManager;

    private ImageView pomodoroImage;

    private SQLiteDatabase mDb;

    private AlertDialog.Builder alert;

    public RelativeLayout mainLayout;

    /**
     * Minute values parsed from preferences; the pomodoroTime, shortBreakTime and longBreakTime
     * fields hold the same durations converted to milliseconds.
     */
    long customPomodoroTime;
    long customShortBreakTime;
    long customLongBreakTime;

    /**
     * Fallback durations in milliseconds: 25, 5 and 10 minutes. setupSharedPreferences()
     * overwrites them in onCreate.
     */
    public long pomodoroTime = 1500000;

    public long shortBreakTime = 300000;
    public long longBreakTime = 600000;

    /**
     * Remaining milliseconds of the current countdown, refreshed on every tick; after a pause it
     * is the point the countdown resumes from.
     */
    private long timeLeftInMilliseconds = pomodoroTime;
    /**
     * true between startTimer and the next stopTimer or stop click, and decides which way
     * startStop goes.
     */
    public boolean timerRunning = false;
    /**
     * Snapshot of timeLeftInMilliseconds taken by pauseTimer just before toggling.
     */
    private long previousTimerLeft;

    // Notification Boolean member
    public boolean notificationON = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SessionListDBHelper dbHelper = new SessionListDBHelper(this);

        // Used for the session inserts in addNewSession and closed in onDestroy.
        mDb = dbHelper.getReadableDatabase();

        Log.d(TAG, "onCreate: Created");

        // setup() must run first because setupFloatingActionButton() and the listeners below use
        // the views it looks up.
        setup();
        setupFloatingActionButton();
        // Runs before any click can start a timer, so even the first countdown uses the preference
        // durations rather than the field fallbacks.
        setupSharedPreferences();

        // Each click flips the state: a running countdown is cancelled with its remaining time
        // kept, and a paused one restarts from that time.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
            }
        });

        pomodoroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Clicked");
                // Only the pomodoro countdown's pause and stop controls stay usable while it runs.
                shortBreakButton.setVisibility(View.INVISIBLE);
                longBreakButton.setVisibility(View.INVISIBLE);
                startStop(pomodoroTime);

            }
        });

        shortBreakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A break hides every start button, including its own, and the floating action
                // button, until stop restores them.
                pomodoroButton.setVisibility(View.INVISIBLE);
                longBreakButton.setVisibility(View.INVISIBLE);
                floatingActionButton.setVisibility(View.INVISIBLE);
                startStop(shortBreakTime);
                shortBreakButton.setVisibility(View.INVISIBLE);
            }
        });

        longBreakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pomodoroButton.setVisibility(View.INVISIBLE);
                shortBreakButton.setVisibility(View.INVISIBLE);
                longBreakButton.setVisibility(View.INVISIBLE);
                floatingActionButton.setVisibility(View.INVISIBLE);
                startStop(longBreakTime);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops further ticks and prevents onFinish. timeLeftInMilliseconds
                // goes back to the pomodoro length for the idle screen.
                countDownTimer.cancel();
                timeLeftInMilliseconds = pomodoroTime;

                mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                timerRunning = false;
                stopButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);

                pomodoroButton.setVisibility(View.VISIBLE);
                pomodoroButton.setText(getString(R.string.pomodoro));
                pomodoroButton.setVisibility(View.VISIBLE);
                shortBreakButton.setVisibility(View.VISIBLE);
                longBreakButton.setVisibility(View.VISIBLE);
                // The countdown text is cleared and the idle image shown again in its place.
                countdownText.setText("");
                pomodoroImage.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The time is stored before branching because both branches rely on it. When starting, it is
     * the length the new CountDownTimer counts from. When stopping via pauseTimer, it is the
     * remaining time, so it is preserved for the resume.
     */
    public void startStop(long timeSelected) {
        timeLeftInMilliseconds = timeSelected;
        if (timerRunning){
            stopTimer();
        }
        else {
            startTimer();
        }
    }

    public void startTimer() {
        countdownText.setTextColor(Color.parseColor("#ffffff"));
        mainLayout.setBackgroundColor(Color.parseColor("#D32F2F"));
        floatingActionButton.setVisibility(View.INVISIBLE);
        pomodoroImage.setVisibility(View.INVISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        // Ticks every 1000 ms; each tick stores the remaining time and redraws the text.
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMilliseconds = millisUntilFinished;
                updateTimer();
            }

            @Override
            public void onFinish() {
                if(notificationON == true) {
                    // The fixed id 100 means a new notification replaces an earlier one that was
                    // not dismissed.
                    mNotificationManager.notify(100, mBuilder.build());
                }
                // Back to the idle screen, as the stop button does.
                stopButton.performClick();
            }
        }.start();

        pomodoroButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.setText(getString(R.string.pause));
        stopButton.setVisibility(View.VISIBLE);
        // Set last, so the next startStop call takes the stop branch.
        timerRunning = true;

    }

    /**
     * Puts the screen into the paused state: the remaining time stays visible in black on white,
     * and the pause button is relabelled to resume. timeLeftInMilliseconds is left as the last
     * tick set it.
     */
    public void stopTimer() {
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setTextColor(Color.parseColor("#000000"));
        mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        countDownTimer.cancel();
        timerRunning = false;
        pauseButton.setText(getString(R.string.resume));
    }

    public void updateTimer() {
        // The long is cast to int before dividing, which holds for durations below about 24 days.
        // Example: 754,000 ms gives 754000 / 60000 = 12 minutes and 754000 % 60000 / 1000 = 34
        // seconds, shown as "12:34". For 65,000 ms, 5 seconds gets a leading zero and the text is
        // "1:05".
        int minute = (int) timeLeftInMilliseconds / 60000;
        int second = (int) timeLeftInMilliseconds % 60000 / 1000;

        String timeLeftText = "" + minute;
        timeLeftText += ":";

        if (second < 10) timeLeftText += "0";
        timeLeftText += second;
        countdownText.setText(timeLeftText);
    }

    public void pauseTimer() {
        // Passing the current remaining time into the toggle keeps it intact. For example, pausing
        // at 754,000 ms and clicking again starts a fresh 754,000 ms CountDownTimer.
        previousTimerLeft = timeLeftInMilliseconds;
        startStop(previousTimerLeft);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items handled here report true; anything else gets the superclass's answer.
        boolean valueReturned = true;

        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent startSettingsIntent = new Intent(this, SettingsActivity.class);

            startActivity(startSettingsIntent);

        } else if (id == R.id.action_history) {
            Intent startHistoryIntent = new Intent(this, HistoryActivity.class);
            startActivity(startHistoryIntent);

        } else {
            valueReturned = super.onOptionsItemSelected(item);
        }
        return valueReturned;
    }

    public void setup() {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification reopens MainActivity. FLAG_UPDATE_CURRENT reuses a matching
        // existing PendingIntent, updating its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        countdownText = findViewById(R.id.countdown_text);
        mBuilder = new NotificationCompat.Builder(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify);
        mBuilder.setContentTitle("Times Up!");
        mBuilder.setContentText("Congrats your timer is over!");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // The sound is a raw resource addressed by an android.resource URI built from the package
        // name and the resource id.
        mBuilder.setSound(Uri.parse("android.resource://"+
                                                 getPackageName() + "/" + R.raw.iphone2_mb));
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        pomodoroButton = findViewById(R.id.pomodoro_button);
        stopButton = findViewById(R.id.stop_button);
        shortBreakButton = findViewById(R.id.shortBreak_button);
        longBreakButton = findViewById(R.id.longBreak_button);
        pauseButton = findViewById(R.id.pause_button);
        floatingActionButton = findViewById(R.id.floatingActionButton);

        // A single builder is reused: each floating-button click sets its title, view and buttons
        // again before creating a new dialog.
        alert = new AlertDialog.Builder(this);

        pomodoroImage = findViewById(R.id.pomodoro_image);

        mainLayout = findViewById(R.id.main_layout);

    }

    @Override
    protected void onDestroy() {
        // countDownTimer is still null if no countdown was ever started. Cancelling stops a
        // running countdown from calling back into the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mDb.close();
        super.onDestroy();

        // Unregister preference listener.
        PreferenceManager.getDefaultSharedPreferences(this)
                         .unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setupSharedPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preferences are stored as strings of whole minutes, with defaults matching the field
        // fallbacks. For example, "25" becomes 25 minutes, which TimeUnit turns into 1,500,000 ms.
        // SettingsFragment only saves edits that Integer.parseInt accepts.
        customPomodoroTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.pomodoro_key), "25"));
        customShortBreakTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.short_break_key), "5"));
        customLongBreakTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.long_break_key), "10"));

        pomodoroTime = TimeUnit.MINUTES.toMillis(customPomodoroTime);
        shortBreakTime = TimeUnit.MINUTES.toMillis(customShortBreakTime);
        longBreakTime = TimeUnit.MINUTES.toMillis(customLongBreakTime);

        // Notifications stay on unless the preference has been switched off.
        notificationON = sharedPreferences.getBoolean(getString(R.string.notification_key), true);

        // Register the listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * All values are re-read whatever key changed. A countdown already running keeps the length it
     * started with, and new durations take effect at the next start or stop reset.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        customPomodoroTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.pomodoro_key), "25"));
        customShortBreakTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.short_break_key), "5"));
        customLongBreakTime = Integer.parseInt(sharedPreferences.getString(getString(R.string.long_break_key), "10"));

        pomodoroTime = TimeUnit.MINUTES.toMillis(customPomodoroTime);
        shortBreakTime = TimeUnit.MINUTES.toMillis(customShortBreakTime);
        longBreakTime = TimeUnit.MINUTES.toMillis(customLongBreakTime);

        notificationON = sharedPreferences.getBoolean(getString(R.string.notification_key), true);
    }

    public void setupFloatingActionButton() {
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new layout is inflated on each click, so every dialog gets its own empty
                // fields.
                View alertLayout = getLayoutInflater().inflate(R.layout.session_layout, null);
                final EditText etSessionName = alertLayout.findViewById(R.id.session_name);
                final EditText etNPomodoro = alertLayout.findViewById(R.id.nPomodoros);

                alert.setTitle("New Session");

                alert.setView(alertLayout);

                alert.setCancelable(true);
                // The negative button only dismisses the dialog; nothing is saved.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setPositiveButton("Start", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String sessionName = etSessionName.getText().toString();
                        int pomodoroCount;
                        // Integer.parseInt throws if the count field is empty or not a number, and
                        // then no session is saved or started.
                        try {
                            pomodoroCount = Integer.parseInt(etNPomodoro.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(getBaseContext(), "Enter the number of pomodoros",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        Toast.makeText(getBaseContext(), "Session Name: " + sessionName + " Number " +
                                "of Pomodoros: " + pomodoroCount, Toast.LENGTH_LONG).show();

                        // The name is saved as typed, including an empty one.
                        session(sessionName, pomodoroCount);
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();
            }

        });
    }

    /**
     * The row is inserted before the countdown starts, and the session runs as one continuous
     * countdown of pomodoroTime times the count. For example, 25-minute pomodoros times 4 give
     * 6,000,000 ms, shown as "100:00". A count of 0 gives a 0 ms countdown.
     */
    public void session(String sessionName, int pomodoroCount) {

        addNewSession(sessionName, pomodoroCount);
        long sessionTime = pomodoroTime * pomodoroCount;

        shortBreakButton.setVisibility(View.INVISIBLE);
        longBreakButton.setVisibility(View.INVISIBLE);

        startStop(sessionTime);
    }

    private long addNewSession(String sessionName, int pomodoroCount) {
        ContentValues cv = new ContentValues();
        cv.put(SessionListContract.SessionListEntry.COLUMN_SESSION_NAME, sessionName);
        cv.put(SessionListContract.SessionListEntry.COLUMN_POMODORO_COUNT, pomodoroCount);

        // Only name and count are supplied. SQLiteDatabase.insert returns the new row id, or -1 if
        // the insert fails.
        return mDb.insert(SessionListContract.SessionListEntry.TABLE_NAME, null, cv);
    }

}
