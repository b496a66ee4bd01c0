/*
 * Stand-in for the ads SDK (not a rebuilt ad service): only what the app calls. Nothing is fetched;
 * loads succeed with a plain ad object so that the app's own show and populate paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Loads one native ad and hands it to the builder's listener. */
    public void loadAd(AdRequest request) {
        // The request is ignored and nothing is fetched; the real SDK may fail and reports
        // failures to its AdListener.
        new Handler(Looper.getMainLooper()).post(() -> builder.nativeAdListener.onNativeAdLoaded(new NativeAd(builder.adUnitId)));
    }

    public static class Builder {
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /**
         * The listener is dropped, unlike the real SDK, which keeps it for load events.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
