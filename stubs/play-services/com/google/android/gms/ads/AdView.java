// Stand-in for Play services ads' banner view (not served here): it takes the request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad is served.
    }

    public void destroy() {
        // Nothing is held.
    }
}
