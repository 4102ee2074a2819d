package com.talderel.curl;

import android.app.Application;

import com.gulzartech.namazfull.R;

/**
 * Holds process-wide timestamps and the analytics tracker; IndexActivity reaches it by casting
 * getApplicationContext().
 */
public class GlobalActivity extends Application {

    /**
     * Static and volatile, so every instance and thread sees the latest value without locking.
     */
    private static volatile long lastTime = 0;

    private static volatile long lastSync = 0;

    // Analytics tracker, created lazily once per application instance.
    private com.google.android.gms.a.f tracker;

    /**
     * Synchronized so concurrent first calls create only one tracker.
     */
    public synchronized com.google.android.gms.a.f getTracker() {
        if (tracker == null) {
            com.google.android.gms.a.c ga = com.google.android.gms.a.c.a(this);
            tracker = ga.a(getResources().getString(R.string.tracker_id));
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
