// Stand-in for the outside Google Analytics library, written from the app's calls: a plain
// class that creates trackers and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Analytics entry point; one shared instance.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private boolean mDryRun;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Returns a new tracker for the property; it sends nothing.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Only recorded; nothing is sent either way.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }
}
