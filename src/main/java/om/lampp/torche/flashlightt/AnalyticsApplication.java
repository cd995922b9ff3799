package om.lampp.torche.flashlightt;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Creates the app's Tracker on first use and hands out the same one after.
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized so two threads calling at once cannot each create a Tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
