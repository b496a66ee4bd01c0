/*
 * Holds the helpers every test class shares. setUp prepares the emulated device and resets the
 * app's static fields, so it must run first in each test, before any activity is built. The other
 * helpers drive the screens: idle and pass move the paused main looper, home and follow build
 * activities and then idle, settle runs a view's animation to rest, and touch sends a motion
 * event. source, shown and field read state the app keeps to itself, the last two by reflection.
 */
package lorvaro.horn.simulatorringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Does the phone's part for the tests, and drives the screens as a person would. */
final class Phone {

    private Phone() {
    }

    /**
     * A fresh phone for each test. It installs the manifest's content providers, as the phone does
     * and Robolectric does not, with FileProvider's paths forgotten as in a new process; its media
     * provider takes the app's inserts; it has a camera with a torch, and public Music and Pictures
     * folders in its external storage; every sound plays for a second; background tasks run at once;
     * the app's static state starts anew.
     */
    static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
            // GET_META_DATA is needed so that each ProviderInfo carries the meta-data FileProvider
            // reads its paths from.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                // Passing the ProviderInfo to create gives each provider its authority and
                // meta-data from the manifest.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            // A provider that cannot be found or built fails the test at once, so no test runs on
            // a device that was only partly prepared.
            throw new AssertionError(e);
        }
        // Registered under the MediaStore authority, so the app's resolver calls on media URIs
        // reach PhoneMediaStore. full is static, so it is reset here in case an earlier test left
        // it set.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        PhoneMediaStore.full = false;
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Pointing the public directories at the external storage root makes Music and Pictures
        // real folders whose files the tests can check.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Every data source reports a 1000 ms duration and no preparation delay, so players
        // prepare and play on any path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run inline, so background work is finished by the time the call that started
        // it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields outlive a test within one JVM, so without this reset the next test would
        // start with the last test's flags and players.
        MainActivity.exitConfirmed = false;
        MainActivity.interstitialShown = false;
        FeatureFlags.wiperOn = FeatureFlags.leftIndicatorOn = FeatureFlags.rightIndicatorOn = FeatureFlags.parkingLightOn = false;
        AppHelper.tickPlayer = AppHelper.startPlayer = AppHelper.idlePlayer = AppHelper.stopIdlePlayer = null;
    }

    static void idle() {
        // Runs every task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(long millis) {
        // Moves the clock forward by millis, running each task as it comes due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home screen, started the first time: it extracts the shipped data. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup takes the activity to resumed; idling afterwards lets the posted extraction and
        // its dialog end.
        idle();
        return main;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or an intent for another class fails with what was actually started, so
        // the message names the wrong screen.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T next = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return next;
    }

    /** Opens the simulator the way the home screen's start button does. */
    static SimulatoreActivity simulator(MainActivity home) {
        home.findViewById(R.id.startBtn).performClick();
        return follow(home, SimulatoreActivity.class);
    }

    /** A path in the extracted data. */
    static String data(String path) {
        return RuntimeEnvironment.getApplication().getFilesDir() + "/SimulatorData/" + path;
    }

    /** Draws frames as the screen would, so that a view's slide or scroll runs to its end. */
    static void settle(View view) {
        // 20 frames of 50 ms give an animation one second. computeScroll advances the view's
        // scroller the way each drawn frame does.
        for (int frame = 0; frame < 20; frame++) {
            pass(50);
            view.computeScroll();
        }
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and metaState is 0. dispatchTouchEvent sends the
        // event through the view's touch handling as a real touch would.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static String source(MediaPlayer player) {
        return shadowOf(player).getSourceUri().toString();
    }

    /** What the app asked Glide to show in the view. */
    static Object shown(ImageView view) throws Exception {
        // Glide keeps its request under this tag, and the request's model is what was loaded,
        // which the tests compare with a data path.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return field(request, "model");
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the owner's own runtime class; a field inherited from a
        // superclass throws NoSuchFieldException.
        return field(owner, owner.getClass(), name);
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // owner is null for a static field, as with FileProvider's sCache.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
