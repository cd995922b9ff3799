// Stand-in for Google Mobile Ads' AdView, which Maven Central does not serve. An ad service is
// not rebuilt: this view shows no ad, and loadAd only writes the request to the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "ad requested: " + request);
    }

    /**
     * Empty here, as are resume and destroy; the library's versions pause, resume and tear down
     * the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
