/*
 * Stand-in for the ads SDK (not a rebuilt ad service): only what the app calls. Nothing is fetched;
 * loads succeed with a plain ad object so that the app's own show and populate paths run.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A plain ad: a headline naming its unit, and none of the optional assets. */
public class NativeAd {
    private final String headline;

    public NativeAd(String adUnitId) {
        headline = "Ad: " + adUnitId;
    }

    /** Destroys the ad. */
    public void a() {
    }

    /** The advertiser. */
    public String b() {
        return null;
    }

    /** The body text. */
    public String c() {
        return null;
    }

    /** The call to action. */
    public String d() {
        return null;
    }

    /** The headline. */
    public String e() {
        return headline;
    }

    /** The icon. */
    public Image f() {
        return null;
    }

    /** The media content. */
    public MediaContent g() {
        return null;
    }

    /** The price. */
    public String h() {
        return null;
    }

    /** The star rating. */
    public Double i() {
        return null;
    }

    /** The store. */
    public String j() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        /** The image's drawable. */
        public abstract Drawable a();
    }
}
