package com.dalrilin.tangytimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedSettingsTakeEffectInRunningTimerAndAtNextStart() {
        MainActivity running = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(4, screen.getListView().getAdapter().getItemCount());

        ((EditTextPreference) screen.findPreference(settings.getString(R.string.short_break_key))).setText("1");
        ((CheckBoxPreference) screen.findPreference(settings.getString(R.string.notification_key))).setChecked(false);

        running.findViewById(R.id.shortBreak_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, MainActivityTest.secondsShown(running), 1);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        NotificationManager notifications =
                (NotificationManager) running.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.findViewById(R.id.shortBreak_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, MainActivityTest.secondsShown(next), 1);
    }
}
