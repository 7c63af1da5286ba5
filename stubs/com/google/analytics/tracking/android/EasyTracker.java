// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices.jar): keeps the hits in memory and
// sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * This only records the hit, while the real tracker also dispatches it to Analytics.
     */
    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }

    /** Screen view of the activity, as v3 sends with automatic activity tracking. */
    public void activityStart(Activity activity) {
        send(new MapBuilder().set("&t", "appview").set("&cd", activity.getClass().getCanonicalName()).build());
    }

    public void activityStop(Activity activity) {
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
