/*
 * Shows the settings layout and fills its version text with the package's versionName, formatted
 * into the settings_version string.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen the settings buttons and menus open: the app's name and its version.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            // Looks up the app's own package; a failure here ends in an IllegalStateException
            // instead of a blank version.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.settings_version)).setText(getString(R.string.settings_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
