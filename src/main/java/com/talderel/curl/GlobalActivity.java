/*
 * Application-wide state shared by every screen: an analytics tracker built on first request, plus
 * timestamps kept in static volatile fields so a write from one thread is seen by reads from any
 * other.
 */
package com.talderel.curl;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.gulzartech.namazfull.R;

public class GlobalActivity extends Application {

    private static volatile long lastTime = 0;

    private static volatile long lastSync = 0;

    // Analytics tracker, created lazily once per application instance.
    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(getResources().getString(R.string.tracker_id));
        }
        return tracker;
    }

    public void setLastTime(long timeStamp) {
        lastTime = timeStamp;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getLastSync() {
        return lastSync;
    }
}
