/*
 * Robolectric tests for SimulatoreActivity, the driving screen. Each test stores choices through
 * AppHelper first, because the activity reads them when it starts, and the asserted file names
 * follow from those values. It then opens the screen from the MainActivity made in setUp, touches
 * or clicks its views, and checks the shown bitmaps, MediaPlayer sources, looping, visibility and
 * the static FeatureFlags. Tests that need lifecycle steps keep an ActivityController, so that
 * they can check players kept across pause and rebuilt after stop. The last test reaches the
 * private angle calculation through reflection.
 */
package lorvaro.horn.simulatorringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {
    private MainActivity home;

    @Before
    public void setUp() {
        Phone.setUp();
        home = Phone.home();
    }

    /**
     * Every caller sets its AppHelper positions before calling this, since the stored choices are
     * read when the screen opens.
     */
    private SimulatoreActivity simulator() {
        return Phone.simulator(home);
    }

    /** The simulator under a controller, so that the test can stop and resume it. */
    private static ActivityController<SimulatoreActivity> stoppableSimulator() {
        ActivityController<SimulatoreActivity> screen = Robolectric.buildActivity(SimulatoreActivity.class).setup();
        Phone.idle();
        return screen;
    }

    private static String data(String path) {
        return Phone.data(path);
    }

    @Test
    public void loadShowsTheStoredBackgroundWheelAndPedalsAndIdles() throws Exception {
        // Positions are zero-based: background 2 gives bg_3.png, steering 1 gives steering_2.png
        // and pedal 2 gives pedal_3.png.
        AppHelper.setBgPosition(2);
        AppHelper.setSteeringPosition(1);
        AppHelper.setPedalPosition(2);

        SimulatoreActivity sim = simulator();

        // The latest dialog is the "Please Wait..." one, and it must already be dismissed once
        // loading has finished.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Wait...", shadowOf(wait).getMessage().toString());
        assertFalse(wait.isShowing());
        BitmapDrawable background = (BitmapDrawable) sim.backgroundLayout.getBackground();
        assertEquals(data("Background/bg/bg_3.png"), shadowOf(background.getBitmap()).getCreatedFromPath());
        // The wheel bitmap only has to contain the path in its description, while the background
        // is matched exactly by the path it was created from.
        String wheel = shadowOf(((BitmapDrawable) sim.steeringView.getDrawable()).getBitmap()).getDescription();
        assertTrue(wheel, wheel.contains(data("Steering/steering_2.png")));
        assertEquals(data("Break/acc/pedal_3.png"), Phone.shown(sim.acceleratorView));
        assertEquals(data("Break/break/pedal_3.png"), Phone.shown(sim.brakeView));
        // The idle engine sound must already be playing straight after load, with no touch.
        assertTrue(AppHelper.idlePlayer.isPlaying());
        assertEquals(data("Sound/Car_Idling_sound.mp3"), Phone.source(AppHelper.idlePlayer));
    }

    @Test
    public void draggingTheWheelTurnsItAboutItsCentreAndReleaseSetsItBack() {
        SimulatoreActivity sim = simulator();
        ImageView wheel = sim.steeringView;
        // The drag starts 100 px right of the centre and ends 100 px above it. Because screen y
        // grows downward, that is a quarter turn counterclockwise as seen.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        float[] centre = {cx, cy};
        float[] right = {cx + 100, cy};

        Phone.touch(wheel, MotionEvent.ACTION_DOWN, cx + 100, cy);
        Phone.touch(wheel, MotionEvent.ACTION_MOVE, cx, cy - 100);

        // After the turn, the image point that stood at the right must sit above the centre, so
        // the image matrix has rotated about the view centre and not about its origin.
        float[] turned = screenPoint(wheel, centre, right);
        assertEquals(cx, turned[0], 0.5f);
        assertEquals(cy - 100, turned[1], 0.5f);

        // Release must restore the centring matrix, which brings the same point back to (cx + 100,
        // cy).
        Phone.touch(wheel, MotionEvent.ACTION_UP, cx, cy - 100);
        float[] back = screenPoint(wheel, centre, right);
        assertEquals(cx + 100, back[0], 0.5f);
        assertEquals(cy, back[1], 0.5f);
    }

    /** Where the point of the image that stood at {@code right} before any turn stands now. */
    private static float[] screenPoint(ImageView wheel, float[] centre, float[] right) {
        // The untouched matrix is assumed to be a pure translation that centres the drawable. Its
        // inverse takes a screen point to drawable coordinates, and the current matrix then places
        // it. Example: a 200x200 view with a 100x100 drawable translates by (50, 50), so screen
        // point (200, 100) becomes drawable (150, 50) before the current matrix maps it.
        Matrix matrix = new Matrix(wheel.getImageMatrix());
        Matrix untouched = new Matrix();
        untouched.setTranslate(centre[0] - wheel.getDrawable().getIntrinsicWidth() / 2f,
                centre[1] - wheel.getDrawable().getIntrinsicHeight() / 2f);
        Matrix inverse = new Matrix();
        untouched.invert(inverse);
        float[] point = right.clone();
        inverse.mapPoints(point);
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void hornSoundsTheStoredHornWhilePressed() {
        // Horn position 1 selects horn_2.mp3.
        AppHelper.setHornPosition(1);
        SimulatoreActivity sim = simulator();
        View horn = sim.findViewById(R.id.HornPressBtn);

        Phone.touch(horn, MotionEvent.ACTION_DOWN, 1, 1);
        // While the horn is held, the horn player loops, and the pressed-wheel image replaces the
        // normal wheel. On release the player is set to null and the two images swap back.
        assertTrue(sim.hornPlayer.isPlaying());
        assertTrue(sim.hornPlayer.isLooping());
        assertEquals(data("Horn_sound/horn_2.mp3"), Phone.source(sim.hornPlayer));
        assertEquals(View.VISIBLE, sim.pressSteeringView.getVisibility());
        assertEquals(View.GONE, sim.steeringView.getVisibility());

        Phone.touch(horn, MotionEvent.ACTION_UP, 1, 1);
        assertNull(sim.hornPlayer);
        assertEquals(View.GONE, sim.pressSteeringView.getVisibility());
        assertEquals(View.VISIBLE, sim.steeringView.getVisibility());
    }

    @Test
    public void acceleratorRevsTheStoredEngineThenReturnsAndIdles() throws Exception {
        // Sound position 1 selects "Engine 2.mp3" in Acc_Sound. The return sound uses the same
        // file name under Acc_Sound_return.
        AppHelper.setSoundPosition(1);
        SimulatoreActivity sim = simulator();

        Phone.touch(sim.acceleratorView, MotionEvent.ACTION_DOWN, 1, 1);
        // Pressing the pedal sets the idle player to null, starts a looping engine sound, shows
        // the pressed pedal and starts a RotateAnimation on the speed pointer.
        assertNull(AppHelper.idlePlayer);
        assertTrue(sim.acceleratorPlayer.isLooping());
        assertEquals(data("Acc_Sound/Engine 2.mp3"), Phone.source(sim.acceleratorPlayer));
        assertEquals(data("Break/acc_press/pedal_1.png"), Phone.shown(sim.acceleratorView));
        assertTrue(sim.speedPointer.getAnimation() instanceof RotateAnimation);

        // The pedal is held for 1000 ms before release. Release switches to the return sound and
        // the unpressed pedal, and after another 2500 ms the idle sound must be playing again.
        Phone.pass(1000);
        Phone.touch(sim.acceleratorView, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(data("Acc_Sound_return/Engine 2.mp3"), Phone.source(sim.acceleratorPlayer));
        assertEquals(data("Break/acc/pedal_1.png"), Phone.shown(sim.acceleratorView));

        Phone.pass(2500);
        assertTrue(AppHelper.idlePlayer.isPlaying());
    }

    @Test
    public void brakeShowsThePressedPedalAndSounds() throws Exception {
        // Pedal position 1 selects pedal_2.png in both the break_press and break folders.
        AppHelper.setPedalPosition(1);
        SimulatoreActivity sim = simulator();

        Phone.touch(sim.brakeView, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(data("Break/break_press/pedal_2.png"), Phone.shown(sim.brakeView));
        assertEquals(data("Sound/car_break_sound.mp3"), Phone.source(sim.brakePlayer));

        Phone.touch(sim.brakeView, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(data("Break/break/pedal_2.png"), Phone.shown(sim.brakeView));
    }

    @Test
    public void indicatorsRunOneModeAtATimeAndComeBackAfterAStop() {
        // Right, left and parking are exclusive, so turning one on clears the other flags. Pausing
        // keeps the same indicator player, while stopping sets it to null. Restarting rebuilds the
        // player and the blink animation from the flags that are still set.
        ActivityController<SimulatoreActivity> screen = stoppableSimulator();
        SimulatoreActivity sim = screen.get();

        sim.findViewById(R.id.rightindicatorBtn).performClick();
        assertTrue(FeatureFlags.rightIndicatorOn);
        MediaPlayer indicator = sim.indicatorPlayer;
        screen.pause().resume();
        assertSame(indicator, sim.indicatorPlayer);
        assertTrue(sim.indicatorPlayer.isLooping());
        assertEquals(data("Sound/car_indicator.mp3"), Phone.source(sim.indicatorPlayer));
        assertTrue(sim.rightLightView.getAnimation() == sim.rightBlinkAnimation);

        sim.findViewById(R.id.leftindicatorBtn).performClick();
        assertFalse(FeatureFlags.rightIndicatorOn);
        assertTrue(FeatureFlags.leftIndicatorOn);
        // Moving from right to left clears the right light image and leaves only the left one.
        assertNull(sim.rightLightView.getDrawable());
        assertNotNull(sim.leftLightView.getDrawable());

        sim.findViewById(R.id.parkingligtBtn).performClick();
        assertFalse(FeatureFlags.leftIndicatorOn);
        assertTrue(FeatureFlags.parkingLightOn);
        assertNotNull(sim.leftLightView.getDrawable());
        assertNotNull(sim.rightLightView.getDrawable());

        // A second click on parking turns every mode off and sets the indicator player to null.
        sim.findViewById(R.id.parkingligtBtn).performClick();
        assertFalse(FeatureFlags.parkingLightOn);
        assertNull(sim.indicatorPlayer);

        // Left is turned on again just before the stop, so that the rebuild after restart has a
        // mode to restore.
        sim.findViewById(R.id.leftindicatorBtn).performClick();
        screen.pause().stop();
        assertNull(sim.indicatorPlayer);
        screen.restart().resume();
        assertTrue(sim.indicatorPlayer.isPlaying());
        assertTrue(FeatureFlags.leftIndicatorOn);
        assertTrue(sim.leftLightView.getAnimation() == sim.leftBlinkAnimation);
    }

    @Test
    public void wiperTogglesItsViewAndSoundAndComesBackAfterAStop() {
        ActivityController<SimulatoreActivity> screen = stoppableSimulator();
        SimulatoreActivity sim = screen.get();

        // The wiper follows the same lifecycle rule as the indicators: the same player survives
        // pause and resume, and a stop sets it to null until restart.
        sim.findViewById(R.id.viperBtn).performClick();
        assertEquals(View.VISIBLE, sim.wiperDisplayView.getVisibility());
        MediaPlayer wiper = sim.wiperPlayer;
        screen.pause().resume();
        assertSame(wiper, sim.wiperPlayer);
        assertTrue(sim.wiperPlayer.isLooping());
        assertEquals(data("Sound/car_wiper_sound.mp3"), Phone.source(sim.wiperPlayer));

        screen.pause().stop();
        assertNull(sim.wiperPlayer);
        screen.restart().resume();
        assertTrue(sim.wiperPlayer.isPlaying());

        sim.findViewById(R.id.viperBtn).performClick();
        assertEquals(View.GONE, sim.wiperDisplayView.getVisibility());
        assertNull(sim.wiperPlayer);
    }

    @Test
    public void headlightSwitchesTheTorch() throws Exception {
        // The CameraManager is taken from home. The test reads torch mode for camera id "0", which
        // the headlight button toggles on and then off.
        CameraManager cameras = home.getSystemService(CameraManager.class);
        SimulatoreActivity sim = simulator();

        sim.findViewById(R.id.headLightBtn).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        sim.findViewById(R.id.headLightBtn).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void themeDialogOpensEachPickerAndCloses() {
        // The arrays are parallel, so buttons[i] in the theme dialog must start pickers[i]. A new
        // simulator is opened on each pass because picking finishes the current one.
        int[] buttons = {R.id.themeBgBtn, R.id.themeacceleratorBtn, R.id.themesoundBtn};
        Class<?>[] pickers = {BackgroundSelectActivity.class, AcceleratorSelectActivity.class, AccSoundActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            SimulatoreActivity sim = simulator();
            sim.findViewById(R.id.themeBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(pickers[i].getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
            assertTrue(sim.isFinishing());
        }
        SimulatoreActivity sim = simulator();
        sim.findViewById(R.id.themeBtn).performClick();
        Dialog theme = ShadowDialog.getLatestDialog();
        // The close button only dismisses the dialog and leaves the simulator running.
        theme.findViewById(R.id.themecloseBtn).performClick();
        assertFalse(theme.isShowing());
        assertFalse(sim.isFinishing());
    }

    @Test
    public void steeringAndHornButtonsShowTheInterstitialAndOpenTheirPickers() throws Exception {
        int[] buttons = {R.id.steeringBtn, R.id.hornBtn};
        Class<?>[] pickers = {SteeringSelectActivity.class, HornSelectActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            SimulatoreActivity sim = simulator();
            // The interstitial field must be set before the click. Once the picker has started,
            // the test expects that field to be null and the activity finishing.
            assertNotNull(Phone.field(sim, "interstitialAd"));
            sim.findViewById(buttons[i]).performClick();
            // The click shows a "Loading ads..." dialog and does not leave at once. The picker is
            // expected only after 1000 ms have passed.
            assertEquals("Loading ads...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            assertFalse(sim.isFinishing());
            Phone.pass(1000);
            assertEquals(pickers[i].getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
            assertNull(Phone.field(sim, "interstitialAd"));
            assertTrue(sim.isFinishing());
        }
    }

    @Test
    public void stopLeavesAtOnceAndBackAfterTheLoadingDialog() {
        SimulatoreActivity sim = simulator();
        // Stop finishes the screen straight away. Back, by contrast, finishes it only after the
        // 1000 ms loading delay.
        sim.findViewById(R.id.stopBtn).performClick();
        assertTrue(sim.isFinishing());

        sim = simulator();
        sim.onBackPressed();
        assertFalse(sim.isFinishing());
        Phone.pass(1000);
        assertTrue(sim.isFinishing());
    }

    @Test
    public void wheelAngleIsMeasuredCounterclockwiseInEachQuadrant() throws Exception {
        SimulatoreActivity sim = simulator();
        // Setting viewWidth and viewHeight to 200 puts the centre at (100, 100), so each case is a
        // point on the square around it.
        Field width = SimulatoreActivity.class.getDeclaredField("viewWidth");
        Field height = SimulatoreActivity.class.getDeclaredField("viewHeight");
        width.setAccessible(true);
        height.setAccessible(true);
        width.set(sim, 200);
        height.set(sim, 200);
        Method angle = SimulatoreActivity.class.getDeclaredMethod("calculateAngle", double.class, double.class);
        angle.setAccessible(true);

        // Angles run counterclockwise as seen, from 0 at the right. (100, 0) lies above the centre
        // and gives 90, because screen y grows downward. (0, 0) gives 135 and (200, 200) gives
        // 315, so the results stay in [0, 360).
        double[][] cases = {{200, 100, 0}, {200, 0, 45}, {100, 0, 90}, {0, 0, 135}, {0, 100, 180},
                {0, 200, 225}, {100, 200, 270}, {200, 200, 315}};
        for (double[] c : cases) {
            assertEquals(c[0] + "," + c[1], c[2], (double) angle.invoke(sim, c[0], c[1]), 1e-9);
        }
    }
}
