/*
 * Sets up the process at app start. It starts Mobile Ads initialization with an empty completion
 * callback, then constructs an AppOpenManager with this application.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });

        new AppOpenManager(this);
    }
}
