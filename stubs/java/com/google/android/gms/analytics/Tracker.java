// Stand-in for the outside Google Analytics library, written from the app's calls: a tracker
// that holds its property id and sends nothing.
package com.google.android.gms.analytics;

/**
 * Tracker for one analytics property.
 */
public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }
}
