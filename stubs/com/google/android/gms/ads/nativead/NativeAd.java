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
    public void destroy() {
    }

    /** The advertiser. */
    public String getAdvertiser() {
        return null;
    }

    /** The body text. */
    public String getBody() {
        return null;
    }

    /** The call to action. */
    public String getCallToAction() {
        return null;
    }

    /** The headline. */
    public String getHeadline() {
        return headline;
    }

    /** The icon. */
    public Image getIcon() {
        return null;
    }

    /** The media content. */
    public MediaContent getMediaContent() {
        return null;
    }

    /** The price. */
    public String getPrice() {
        return null;
    }

    /** The star rating. */
    public Double getStarRating() {
        return null;
    }

    /** The store. */
    public String getStore() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        /** The image's drawable. */
        public abstract Drawable getDrawable();
    }
}
