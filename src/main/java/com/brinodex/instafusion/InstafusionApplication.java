/*
 * Keeps one Google Analytics tracker per TrackerName, created on the first request with the
 * tracking id from resources and reused after that.
 */
package com.brinodex.instafusion;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands the screens their Google Analytics tracker, made once per name.
 */
public class InstafusionApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Filled lazily by getTracker; because access is synchronized, two screens cannot create two
     * trackers for one name.
     */
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }
}
