/*
 * Drives MainActivity under Robolectric the way a user would. Tests click its buttons, fill in the
 * new-session dialog and advance the main looper clock one second at a time. They then check the
 * countdown text, button visibility, background color, posted notifications and the saved session
 * table. Each test starts from a fresh activity built from the launcher intent. Small helpers read
 * state back: secondsShown parses the minutes:seconds text, and assertIdle describes the screen
 * when no timer runs.
 */
package com.dalrilin.tangytimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilin.tangytimer.data.SessionListDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A test can replace this with a newly built activity when it needs a second run after
     * changing preferences.
     */
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent first proves the manifest makes MainActivity the launch
        // entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startsOnIdleScreen() {
        assertIdle();
    }

    @Test
    public void pomodoroCountsDownEachSecondOnRedScreen() {
        click(R.id.pomodoro_button);
        // tick(0) runs tasks already due without moving the clock, so the first countdown value is
        // on screen.
        tick(0);
        int started = shown();
        // 25 * 60 = 1500 seconds; the delta of 1 also accepts 1499.
        assertEquals(25 * 60, started, 1);
        tick(1);
        assertEquals(started - 1, shown());
        // The red background is expected while a pomodoro runs; assertIdle expects white instead.
        assertEquals(Color.parseColor("#D32F2F"), background());
        assertEquals(View.VISIBLE, view(R.id.pause_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.stop_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.shortBreak_button).getVisibility());
    }

    @Test
    public void breakButtonsCountDownFiveAndTenMinutes() {
        click(R.id.shortBreak_button);
        tick(0);
        assertEquals(5 * 60, shown(), 1);
        // Stopping between the two breaks makes the long break start from the idle screen.
        click(R.id.stop_button);
        click(R.id.longBreak_button);
        tick(0);
        assertEquals(10 * 60, shown(), 1);
    }

    @Test
    public void pauseKeepsRemainingTimeAndResumeGoesOn() {
        click(R.id.pomodoro_button);
        tick(2);
        assertEquals("Pause", pauseText());
        click(R.id.pause_button);
        assertEquals("Resume", pauseText());
        int paused = shown();
        // Five seconds pass while paused and the shown value must not change at all, so no delta
        // is allowed here.
        tick(5);
        assertEquals(paused, shown());
        click(R.id.pause_button);
        assertEquals("Pause", pauseText());
        tick(0);
        int resumed = shown();
        // After resuming, the display may already be one second lower, hence the delta of 1.
        assertEquals(paused, resumed, 1);
        tick(1);
        assertEquals(resumed - 1, shown());
    }

    @Test
    public void stopReturnsToIdleScreen() {
        click(R.id.longBreak_button);
        tick(1);
        click(R.id.stop_button);
        // Three more seconds after stop check that no leftover tick brings the countdown back.
        tick(3);
        assertIdle();
    }

    @Test
    public void finishedCountdownPostsOneNotificationUnlessTurnedOff() {
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        click(R.id.shortBreak_button);
        // 5 * 60 + 1 = 301 seconds runs the five-minute break past its end, so the finish
        // notification is posted.
        tick(5 * 60 + 1);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertIdle();

        // cancelAll ensures the later count of 0 can only come from the second run, which starts
        // on a new activity.
        notifications.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.notification_key), false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.shortBreak_button);
        tick(5 * 60 + 1);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void newSessionIsSavedAndRunsAllItsPomodoros() {
        // An empty pomodoro count leaves the screen idle, and the later row count of 1 shows this
        // attempt saved nothing.
        startSession("Nothing", "");
        assertIdle();

        startSession("Writing", "2");
        tick(0);
        // Two pomodoros of 25 minutes show as 2 * 1500 = 3000 seconds at the start.
        assertEquals(50 * 60, shown(), 1);

        // Reads the table through the same helper the app uses, not through any screen.
        Cursor saved = new SessionListDBHelper(activity).getReadableDatabase()
                .rawQuery("SELECT sessionName, pomodoroCount FROM sessionlist", null);
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals("Writing", saved.getString(0));
        assertEquals(2, saved.getInt(1));
    }

    @Test
    public void menuOpensSettingsAndHistory() {
        // The menu item is passed in directly instead of opening the overflow menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertStarted(SettingsActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_history));
        assertStarted(HistoryActivity.class);
    }

    @Test
    public void countdownShowsMinutesPastSixtyAndPadsSeconds() {
        // A 100-minute pomodoro checks that minutes are not wrapped into hours. After 55 seconds,
        // 6000 - 55 = 5945 seconds shows as 99:05, give or take a second, and the regex also
        // requires zero-padded seconds.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pomodoro_key), "100").commit();
        click(R.id.pomodoro_button);
        tick(55);
        assertTrue(countdown(), countdown().matches("99:0\\d"));
    }

    private void startSession(String name, String pomodoroCount) {
        click(R.id.floatingActionButton);
        // The dialog opened by the floating button is the latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.session_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.nPomodoros)).setText(pomodoroCount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertStarted(Class<?> screen) {
        // getNextStartedActivity takes started intents in order, so the assertStarted calls must
        // follow the order of the menu clicks.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A non-null resolve shows the target activity is declared in the manifest.
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
    }

    private void assertIdle() {
        for (int id : new int[] {R.id.pomodoro_button, R.id.shortBreak_button, R.id.longBreak_button,
                R.id.pomodoro_image, R.id.floatingActionButton}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, view(R.id.pause_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.stop_button).getVisibility());
        // An empty countdown is part of idle, so secondsShown must not run on an idle screen:
        // parsing the empty text would throw.
        assertEquals("", countdown());
        assertEquals(Color.WHITE, background());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private static void tick(int seconds) {
        // Advances the main looper clock by the given seconds and runs every task that falls due
        // on the way.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private String countdown() {
        return countdown(activity);
    }

    private static String countdown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.countdown_text)).getText().toString();
    }

    private int shown() {
        return secondsShown(activity);
    }

    /** The countdown in seconds; it can start a tick late, so callers allow one second. */
    static int secondsShown(MainActivity activity) {
        // For "24:59" this gives 24 * 60 + 59 = 1499.
        String[] minutesAndSeconds = countdown(activity).split(":");
        return Integer.parseInt(minutesAndSeconds[0]) * 60 + Integer.parseInt(minutesAndSeconds[1]);
    }

    private String pauseText() {
        return ((Button) view(R.id.pause_button)).getText().toString();
    }

    private int background() {
        // Requires the layout background to be a plain ColorDrawable; any other drawable would
        // throw ClassCastException.
        return ((ColorDrawable) view(R.id.main_layout).getBackground()).getColor();
    }
}
