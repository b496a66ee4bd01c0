/*
 * Stand-in for the ads SDK (not a rebuilt ad service): only what the app calls. Nothing is fetched;
 * loads succeed with a plain ad object so that the app's own show and populate paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Nothing here reads a size: the banner stand-in only takes it. */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    /**
     * Ignores width, which the real SDK sizes the banner from.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
