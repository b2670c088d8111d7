/*
 * Shows BrinoDexAllAppsFragment as the whole content view. It is added only on a fresh start, so a
 * restored instance does not stack a second copy over the one the fragment manager restores.
 */
package com.brinodex.instafusion;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the list of other apps.
 */
public class OtherAppsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BrinoDexAllAppsFragment())
                    .commit();
        }
    }
}
