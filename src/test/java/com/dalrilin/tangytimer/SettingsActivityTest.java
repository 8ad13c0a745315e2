/*
 * Checks that changes made on the settings screen reach MainActivity. With a timer screen already
 * running, it sets the short break to one minute and unchecks notifications through the preference
 * fragment. It also submits an empty value in the first row's dialog. It then starts a short break
 * both on the running activity and on a newly built one.
 */
package com.dalrilin.tangytimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedSettingsTakeEffectInRunningTimerAndAtNextStart() {
        // The timer activity is created before any setting changes, so the later checks show it
        // picks up new values without being rebuilt.
        MainActivity running = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Four preference rows are expected on the list.
        assertEquals(4, screen.getListView().getAdapter().getItemCount());

        ((EditTextPreference) screen.findPreference(settings.getString(R.string.short_break_key))).setText("1");
        ((CheckBoxPreference) screen.findPreference(settings.getString(R.string.notification_key))).setChecked(false);

        // Submitting an empty value in the first row's edit dialog must leave the pomodoro length
        // at "25".
        screen.getListView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) minutes.findViewById(android.R.id.edit)).setText("");
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("25", ((EditTextPreference) screen.findPreference(settings.getString(R.string.pomodoro_key))).getText());

        running.findViewById(R.id.shortBreak_button).performClick();
        ShadowLooper.idleMainLooper();
        // The short break set to "1" minute shows as 60 seconds, within one.
        assertEquals(60, MainActivityTest.secondsShown(running), 1);
        // Sixty-one seconds runs that minute out, and with notifications unchecked none may be
        // posted.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        NotificationManager notifications =
                (NotificationManager) running.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A freshly built activity must read the same one-minute short break from the stored
        // preferences.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.findViewById(R.id.shortBreak_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, MainActivityTest.secondsShown(next), 1);
    }
}
