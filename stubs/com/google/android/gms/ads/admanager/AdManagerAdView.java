/*
 * Stand-in for the ads SDK (not a rebuilt ad service): only what the app calls. Nothing is fetched;
 * loads succeed with a plain ad object so that the app's own show and populate paths run.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

/** A banner slot: it takes its unit, sizes and request, and shows nothing. */
public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    /**
     * Shows nothing; the real view fetches and displays a banner.
     */
    public void loadAd(AdManagerAdRequest request) {
    }
}
