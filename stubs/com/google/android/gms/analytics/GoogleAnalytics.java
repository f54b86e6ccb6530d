// Stand-in for Google Analytics' GoogleAnalytics: nothing is sent anywhere; it hands out trackers
// that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean dryRun;
    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setLocalDispatchPeriod(int seconds) {
        this.localDispatchPeriod = seconds;
    }

    /**
     * configResId names the tracker's XML settings; the stand-in keeps only the id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
