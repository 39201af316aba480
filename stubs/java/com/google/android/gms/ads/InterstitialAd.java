// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: a full-screen ad that
// loads at once and, having no ad to show, is closed as soon as it is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {}

    /**
     * Ignored here; the library requires an id before loadAd.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Tells the listener onAdLoaded on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    /** There is no ad to show: tells the listener onAdClosed. */
    public void show() {
        if (adListener != null)
            adListener.onAdClosed();
    }
}
