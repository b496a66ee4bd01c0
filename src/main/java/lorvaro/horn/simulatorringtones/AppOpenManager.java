/*
 * Keeps one app-open ad loaded and shows it when the app as a whole comes back to the foreground.
 * The constructor reads the ad unit id from resources and registers for every activity's lifecycle
 * callbacks, so currentActivity follows the activity started or resumed last. It also observes the
 * process lifecycle, whose onStart fires on each return to the foreground. onStart skips one
 * showing when MainActivity.interstitialShown is set and clears that flag. Otherwise
 * showAdIfAvailable shows a cached ad less than four hours old on currentActivity, or starts a new
 * load. Dismissing a shown ad drops it and loads the next.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static String adUnitId = "abc";
    /**
     * Static, so it is shared by every instance. It is set while an ad is on screen and blocks a
     * second show until the ad is dismissed.
     */
    private static boolean isShowingAd = false;
    private final MyApplication application;
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Milliseconds of the last successful load. It is 0 until then, but appOpenAd is also null
     * then, so isAdAvailable is false either way.
     */
    private long loadTime = 0;


    public AppOpenManager(MyApplication myApplication) {
        application = myApplication;
        adUnitId = myApplication.getString(R.string.app_open_id);
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Example with numHours 4: an ad loaded 3 h 59 min ago gives 14,340,000 ms, which is less than
     * 14,400,000, so the result is true. At exactly 4 h the values are equal and the result is
     * false.
     */
    private boolean wasLoadTimeLessThan(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {

        // A cached ad that is still fresh is kept and no request is sent. A stale one falls
        // through and gets replaced when the new load succeeds.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("AppOpenManager", "failed to load");
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                // Caches the ad and stamps the time that isAdAvailable measures from. A failed
                // load only logs, leaving appOpenAd as it was.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }
        };
        AdRequest request = createAdRequest();

        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThan(4);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    // Clears the cache and the flag before preloading, because isAdAvailable would
                    // otherwise still report the shown ad and loadAd would return early.
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    isShowingAd = true;
                }
            };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown on whichever activity was last started or resumed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // One foreground start after an interstitial is skipped. Resetting the flag lets the next
        // start show an app-open ad again.
        if (MainActivity.interstitialShown) {
            MainActivity.interstitialShown = false;
        } else {

            showAdIfAvailable();
            Log.d("AppOpenManager", "onStart");
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, so none is held after it is gone.
        currentActivity = null;
    }

}
