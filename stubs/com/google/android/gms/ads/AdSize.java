/*
 * Stand-in for the ads SDK (not a rebuilt ad service): only what the app calls. Nothing is fetched;
 * loads succeed with a plain ad object so that the app's own show and populate paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
