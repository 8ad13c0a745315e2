/*
 * Shows SettingsFragment as the whole content of this activity, with no layout file of its own.
 */
package com.dalrilin.tangytimer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds SettingsFragment on screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the window's root view.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
