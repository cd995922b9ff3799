// Stand-in for Google Analytics, which Maven Central does not serve. An analytics service is not
// rebuilt: it makes Trackers that write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call; the library returns one shared instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
