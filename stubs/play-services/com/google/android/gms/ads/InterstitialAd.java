// Stand-in for Play services ads' full-screen ad (not served here): no ad ever loads, so the
// listener's onAdLoaded is never called and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        // No ad is served.
    }

    public void show() {
    }
}
