/*
 * Checks a cold start from end to end. After three seconds of main-looper time, the splash screen
 * asks for the home screen, and that home screen is then built from the splash's own intent, so an
 * error while home starts also fails here.
 */
package lorvaro.horn.simulatorringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityAfterThreeSeconds() {
        Phone.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash hands off through a delayed post, and the paused main looper runs delayed
        // posts only while time is idled forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("The app reached " + main.getClass().getSimpleName());
    }
}
