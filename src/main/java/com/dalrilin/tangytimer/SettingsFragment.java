/*
 * Loads the preference screen from XML and attaches one shared validator to the three duration
 * preferences.
 */
package com.dalrilin.tangytimer;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_tangytimer);

        // MainActivity parses the durations as whole minutes, so any other text is not saved.
        Preference.OnPreferenceChangeListener wholeMinutes = new Preference.OnPreferenceChangeListener() {
            // Returning false makes the preference framework discard the edit and keep the stored
            // value. Any text Integer.parseInt accepts passes, e.g. "15", while "15.5" or an empty
            // string is rejected.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    Integer.parseInt((String) newValue);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        };
        // Each of these keys must exist in pref_tangytimer, because the result of findPreference
        // is used without a null check.
        for (int key : new int[] {R.string.pomodoro_key, R.string.short_break_key, R.string.long_break_key}) {
            findPreference(getString(key)).setOnPreferenceChangeListener(wholeMinutes);
        }
    }
}
