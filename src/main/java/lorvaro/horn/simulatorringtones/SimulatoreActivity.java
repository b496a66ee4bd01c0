/*
 * Runs a car-dashboard screen that plays horn, pedal, indicator and wiper sounds, turns a
 * steering-wheel image under the finger and animates two speed needles. onCreate wires the views,
 * ads and listeners, then LoadAssetsTask scans folders under the app's SimulatorData directory
 * into sorted path lists on a background thread. Back on the UI thread, it shows the stored
 * choices and attaches the pedal listeners that read those lists. Sound players live in fields
 * that are created on a press and released and set to null when stopped, and FeatureFlags carries
 * indicator and wiper state from onStop to onResume. The back key and the steering and horn-select
 * buttons wait one second behind a loading dialog, try to show an interstitial ad, then finish.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the click listener for every dashboard button registered in onCreate; touch input for
 * the wheel, the pedals and the horn goes through the inner listener classes instead.
 */
public class SimulatoreActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Buttons and display images looked up in onCreate. leftLightView and rightLightView carry the
     * blinking lamps, while the indicator buttons only swap between pressed and unpressed images.
     */
    ImageView acceleratorView, brakeView, wiperDisplayView, wiperView, stopView, steeringButtonView, headLightView, themeView, hornButtonView,
            leftIndicatorView, rightIndicatorView, leftLightView, rightLightView, parkingLightView, statusBarView,hornPressView;
    /**
     * speedPointer and speedPointer2 are the needles the accelerator animates. steeringView and
     * pressSteeringView show the same wheel, and the second one is visible only while the horn is
     * held.
     */
    ImageView steeringView, pressSteeringView,speedPointer,speedPointer2;
    /**
     * Static, so these matrices outlive a single activity instance; onCreate resets them so a new
     * screen does not start with an earlier rotation or offset.
     */
    private static Matrix steeringMatrix;
    private static Matrix pressSteeringMatrix;
    /**
     * Full-size decoded wheel images. The layout listener and the touch-up handler both scale from
     * these, so they must be set before either of them runs.
     */
    private static Bitmap steeringBitmap;
    private static Bitmap pressSteeringBitmap;
    private static Bitmap scaledSteeringBitmap;
    private static Bitmap scaledPressSteeringBitmap;
    /**
     * Pixel size of steeringView, zero until the first layout pass fills it in. calculateAngle and
     * rotateSteering use the halves of these values as the wheel centre.
     */
    private int viewHeight, viewWidth;
    RelativeLayout backgroundLayout;
    /**
     * Each player is null while idle, and code that stops one also releases it and sets the field
     * to null, so a null check is how the rest of the class tells whether that sound is active.
     */
    MediaPlayer indicatorPlayer, brakePlayer, hornPlayer, acceleratorPlayer, wiperPlayer, secondaryPlayer;
    /**
     * Timer for the current accelerator press, kept in a field so that the touch-up handler can
     * cancel it.
     */
    CountDownTimer rampTimer;
    boolean headLightOn = false;
    Animation leftBlinkAnimation, rightBlinkAnimation;
    File[] hornFiles;
    File[] backgroundFiles;
    File[] accSoundFiles;
    File[] accReturnFiles;
    /**
     * Angle from which the needles sweep back when the pedal is released. It starts at 18, and the
     * accelerator timer raises it on each tick of a press.
     */
    int rotationAngle=18;
    /**
     * Set when a full two-second ramp ends and the needles were parked with setRotation, so that
     * the next release clears that rotation first.
     */
    boolean resetSpeedPointer=false;
    /**
     * Sorted file paths. AppHelper's stored positions index into these lists, so the sort order
     * decides which file a stored index selects.
     */
    private ArrayList<String> steeringPaths = new ArrayList<>();
    private ArrayList<String> pressSteeringPaths = new ArrayList<>();
    private ArrayList<String> acceleratorPaths = new ArrayList<>();
    private ArrayList<String> acceleratorPressPaths = new ArrayList<>();
    private ArrayList<String> brakePaths = new ArrayList<>();
    private ArrayList<String> brakePressPaths = new ArrayList<>();
    /**
     * Filled by LoadAssetsTask on a background thread and read afterwards on the UI thread.
     */
    ArrayList<String> backgroundPaths = new ArrayList<>();
    ArrayList<String> hornPaths = new ArrayList<>();
    ArrayList<String> accSoundPaths = new ArrayList<>();
    ArrayList<String> accReturnPaths = new ArrayList<>();
    private FrameLayout adContainer;
    private AdManagerAdView bannerAd;
    private AdManagerInterstitialAd interstitialAd;
    /**
     * Set by the stop button just before it calls onBackPressed, which then finishes at once
     * without the ad delay and clears the flag again.
     */
    public boolean exitRequested = false;
    String logTag = "adsLog";

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner;
     * for example, 1080 pixels at density 2.625 gives 411, because the cast drops the fraction.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns the touch direction in degrees, from 0 to under 360, counterclockwise from the right
     * of the view centre. In a 200 by 200 view, a touch at (200,100) gives 0, (100,0) gives 90,
     * (0,100) gives 180, and (100,200) gives 270.
     */
    private double calculateAngle(double x, double y) {
        x -= viewWidth / 2.0;
        // Flips y so that up is positive, measured from the centre; in the 200 by 200 view a touch
        // at y=0 becomes y=100.
        y = viewHeight - y - viewHeight / 2.0;
        int quadrant = getQuadrant(x, y);
        // asin alone only covers -90 to 90, so each quadrant maps it onto its own range; for
        // example, in quadrant 3 the point (-100,-100) gives asin -45, and 180+45 = 225.
        switch (quadrant) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
                return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 3:
                return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                // In quadrant 4 asin is negative, so adding 360 keeps the result in range: x=0,
                // y=-100 gives 360-90 = 270.
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    /**
     * If the folder is missing, backgroundFiles and backgroundPaths keep their earlier contents;
     * otherwise the list is replaced by a fresh sorted one.
     */
    private void loadBackgrounds(String path) {
        File directory = new File(getFilesDir() + "/SimulatorData/Background/" + path);
        if (directory.isDirectory()) {
            backgroundFiles = directory.listFiles();
            backgroundPaths = new ArrayList<>();
            for (int i = 0; i < backgroundFiles.length; ++i) {
                backgroundPaths.add(backgroundFiles[i].getAbsolutePath());
            }
            // String.compareTo orders by character codes, so a file named 10 sorts before one
            // named 2, and the stored background position depends on this order.
            Collections.sort(backgroundPaths, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
    }

    private void loadAccSounds(String path) {
        File directory = new File(getFilesDir() + "/SimulatorData/" + path);
        // Clearing first means that a missing folder leaves the list empty rather than keeping an
        // older set.
        accSoundPaths.clear();
        if (directory.isDirectory()) {
            accSoundFiles = directory.listFiles();
            accSoundPaths = new ArrayList<>();
            for (int i = 0; i < accSoundFiles.length; ++i) {
                accSoundPaths.add(accSoundFiles[i].getAbsolutePath());
            }
            Collections.sort(accSoundPaths, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            // Logs the sorted sound list at error level under its own tag.
            Log.e("_test", "DirToneList " + accSoundPaths);
        }
    }


    private void loadAccReturnSounds(String path) {
        File directory = new File(getFilesDir() + "/SimulatorData/" + path);
        // Cleared for the same reason as the accelerator sound list, so that a missing folder
        // leaves this list empty.
        accReturnPaths.clear();

        if (directory.isDirectory()) {
            accReturnFiles = directory.listFiles();
            accReturnPaths = new ArrayList<>();

            for (int i = 0; i < accReturnFiles.length; ++i) {
                accReturnPaths.add(accReturnFiles[i].getAbsolutePath());
            }
            Collections.sort(accReturnPaths, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

        }
    }


    /**
     * Points on an axis go to the non-negative side: x=0 counts as right and y=0 as up, so the
     * centre itself is quadrant 1.
     */
    private static int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Builds a fresh request each time and sizes the banner to the current screen width before
     * loading.
     */
    private void loadBannerAd() {
        // Create an ad request.
        AdManagerAdRequest adRequest =
                new AdManagerAdRequest.Builder().build();

        AdSize adSize = createAdSize();
        // Offers the adaptive size first and the standard banner size as a second accepted size.
        bannerAd.setAdSizes(adSize, AdSize.BANNER);

        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);
    }

    /**
     * Initializes the Mobile Ads SDK, adds a new banner view to ad_view_container and requests an
     * ad. It needs the content view to be set already, because it looks up the container.
     */
    private void setupBannerAd() {
        MobileAds.initialize(this);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdManagerAdView(this);
        bannerAd.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainer.addView(bannerAd);

        // Start loading the ad in the background.
        loadBannerAd();

    }

    /**
     * Requests one interstitial, and the result lands in interstitialAd asynchronously, so
     * showInterstitialAd can still find null if it is called before loading ends. Only onCreate
     * calls this, so once an ad has been shown this screen does not load another.
     */
    private void loadInterstitialAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd
                .load(this,getString(R.string.ad_manager_interstitial), adRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        // A failed load leaves the field null, and showInterstitialAd then only
                        // logs.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded
                            (AdManagerInterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
                    }
                });
    }

    /**
     * Adds to the current rotation rather than setting it, because postRotate composes with what
     * each matrix already holds; callers therefore pass changes, not absolute angles.
     */
    private void rotateSteering(float degrees) {
        // Positive degrees turn both wheel images clockwise on screen, around the view centre, so
        // the pressed wheel shown while the horn sounds turns too. Integer halves are used, so on
        // an odd-sized view the pivot sits half a pixel left of or above the true centre. The bitmap was centred in the view by the layout listener, so this
        // pivot is also the wheel's own centre.
        steeringMatrix.postRotate(degrees, viewWidth / 2, viewHeight / 2);
        steeringView.setImageMatrix(steeringMatrix);
        pressSteeringMatrix.postRotate(degrees, viewWidth / 2, viewHeight / 2);
        pressSteeringView.setImageMatrix(pressSteeringMatrix);
    }

    /**
     * Must run after LoadAssetsTask has filled steeringPaths and pressSteeringPaths, which is why
     * onPostExecute calls it. One stored steering position picks both the plain and the pressed
     * image, so both lists need an entry at that index.
     */
    private void loadSteeringBitmaps() {
        steeringBitmap = BitmapFactory.decodeFile(steeringPaths.get(AppHelper.getSteeringPosition()));
        steeringView.setImageBitmap(steeringBitmap);
        pressSteeringBitmap = BitmapFactory.decodeFile(pressSteeringPaths.get(AppHelper.getSteeringPosition()));
        pressSteeringView.setImageBitmap(pressSteeringBitmap);

        // Set up touch listener to handle rotation
        steeringView.setOnTouchListener(new SteeringTouchListener());
        // Each view gets its own listener and so keeps its own previous angle, while either of
        // them turns both wheels through rotateSteering.
        pressSteeringView.setOnTouchListener(new SteeringTouchListener());

        // Ensure the view's dimensions are ready before using them for calculations
        steeringView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached and fires on every layout, so this guard limits
                // scaling and centring to the first pass with a non-zero size; running it again
                // would add a second translation to the matrix.
                if (viewHeight == 0 || viewWidth == 0) { // Check if view dimensions are initialized
                    viewHeight = steeringView.getHeight();
                    viewWidth = steeringView.getWidth();
                    // Scale the bitmap to fit the view
                    Matrix scaleMatrix = new Matrix();
                    // Both factors map the bitmap onto a square whose side is min(width, height).
                    // For a 1080 by 720 view and a 500 by 400 image they are 1.44 and 1.8, which
                    // gives 720 by 720.
                    scaleMatrix.postScale((float) Math.min(viewWidth, viewHeight) / steeringBitmap.getWidth(), (float) Math.min(viewWidth, viewHeight) / steeringBitmap.getHeight());

                    // The full-size bitmap stays in steeringBitmap, so later rebuilds always scale
                    // from the original, not from an already scaled copy.
                    scaledSteeringBitmap = Bitmap.createBitmap(steeringBitmap, 0, 0, steeringBitmap.getWidth(), steeringBitmap.getHeight(), scaleMatrix, false);

                    // Center the scaled bitmap within the view
                    float dx = viewWidth / 2 - scaledSteeringBitmap.getWidth() / 2;
                    // With the numbers above, dx is 540-360 = 180 and dy is 360-360 = 0, so the
                    // square sits in the middle of the wide view.
                    float dy = viewHeight / 2 - scaledSteeringBitmap.getHeight() / 2;

                    // postTranslate adds to a matrix that onCreate has just reset, so this
                    // translation is its only transform until the wheel is turned.
                    steeringMatrix.postTranslate(dx, dy);
                    steeringView.setImageBitmap(scaledSteeringBitmap);
                    steeringView.setImageMatrix(steeringMatrix);


                    // The pressed wheel goes through the same scaling and centring so that both
                    // images line up when the horn swaps them.
                    Matrix pressScaleMatrix = new Matrix();
                    pressScaleMatrix.postScale((float) Math.min(viewWidth, viewHeight) / pressSteeringBitmap.getWidth(), (float) Math.min(viewWidth, viewHeight) / pressSteeringBitmap.getHeight());

                    scaledPressSteeringBitmap = Bitmap.createBitmap(pressSteeringBitmap, 0, 0, pressSteeringBitmap.getWidth(), pressSteeringBitmap.getHeight(), pressScaleMatrix, false);

                    // Center the scaled bitmap within the view
                    float dxPress = viewWidth / 2 - scaledPressSteeringBitmap.getWidth() / 2;
                    float dyPress = viewHeight / 2 - scaledPressSteeringBitmap.getHeight() / 2;

                    pressSteeringMatrix.postTranslate(dxPress, dyPress);
                    pressSteeringView.setImageBitmap(scaledPressSteeringBitmap);

                    pressSteeringView.setImageMatrix(pressSteeringMatrix);
                }
            }
        });
    }


    /**
     * Turns the wheel by the change in finger angle around the view centre during a drag, and
     * snaps it back to upright when the finger lifts.
     */
    private class SteeringTouchListener implements View.OnTouchListener {
        private double previousAngle,currentAngle;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press only records the starting angle; the wheel turns on the moves that
                    // follow.
                    previousAngle = calculateAngle(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Math angles grow counterclockwise while a positive postRotate turns
                    // clockwise on screen, so previous minus current makes the wheel follow the
                    // finger: 90 to 80 rotates by +10. Crossing the 0/360 line, say from 5 to 355,
                    // gives -350, which draws the same as +10.
                    currentAngle = calculateAngle(event.getX(), event.getY());

                    // Calculate the rotation amount (difference between current and previous angle)
                    double rotationAmount = previousAngle - currentAngle;

                    // Rotate the steering view by the calculated amount
                    rotateSteering((float) rotationAmount);

                    // Update previousAngle with the currentAngle for the next move event
                    previousAngle = currentAngle;
                    break;
                case MotionEvent.ACTION_UP:
                    // Reset the steering view to its original position when the touch ends
                    steeringMatrix.reset();
                    // Both matrices are cleared and rebuilt with the same scale and centre steps
                    // the layout listener uses, which drops all rotation and keeps the wheel
                    // centred.
                    pressSteeringMatrix.reset();

                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale((float) Math.min(viewWidth, viewHeight) / steeringBitmap.getWidth(), (float) Math.min(viewWidth, viewHeight) / steeringBitmap.getHeight());

                    scaledSteeringBitmap = Bitmap.createBitmap(steeringBitmap, 0, 0, steeringBitmap.getWidth(), steeringBitmap.getHeight(), scaleMatrix, false);

                    // Center the scaled bitmap within the view
                    float dx = viewWidth / 2 - scaledSteeringBitmap.getWidth() / 2;
                    float dy = viewHeight / 2 - scaledSteeringBitmap.getHeight() / 2;

                    steeringMatrix.postTranslate(dx, dy);
                    // Scale the bitmap to fit the view

                    Matrix pressScaleMatrix = new Matrix();
                    pressScaleMatrix.postScale((float) Math.min(viewWidth, viewHeight) / pressSteeringBitmap.getWidth(), (float) Math.min(viewWidth, viewHeight) / pressSteeringBitmap.getHeight());

                    scaledPressSteeringBitmap = Bitmap.createBitmap(pressSteeringBitmap, 0, 0, pressSteeringBitmap.getWidth(), pressSteeringBitmap.getHeight(), pressScaleMatrix, false);

                    // Center the scaled bitmap within the view
                    float dxPress = viewWidth / 2 - scaledPressSteeringBitmap.getWidth() / 2;
                    float dyPress = viewHeight / 2 - scaledPressSteeringBitmap.getHeight() / 2;

                    pressSteeringMatrix.postTranslate(dxPress, dyPress);
                    // Cleared here; the next press sets it again before any move reads it.
                    previousAngle=0;
                    // A zero rotation is used only to push the rebuilt matrices back into the
                    // views.
                    rotateSteering(0);

                    break;
            }
            // Returning true claims the whole gesture, so the move and up events keep coming to
            // this listener.
            return true;
        }
    }

    /**
     * Shows the loaded ad if there is one and otherwise only logs; callers finish the activity
     * right after this call either way.
     */
    private void showInterstitialAd() {

        // The field is null when loading failed, has not finished yet, or the ad has already been
        // shown.
        if (interstitialAd != null) {
            interstitialAd.show(SimulatoreActivity.this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(logTag, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(logTag, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                    Log.d(logTag, "The ad was shown.");
                }
            });
        } else {
            Log.d(logTag, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Lists the unpressed accelerator images. The folder must exist, because listFiles returns
     * null for a missing one and the loop would then throw. The list is cleared, refilled and
     * sorted so that the shared pedal position picks matching files.
     */
    private void loadAcceleratorFiles() {
        File[] acceleratorFiles = new File(getFilesDir() + "/SimulatorData/Break/acc").listFiles();
        acceleratorPaths.clear();
        for (File file : acceleratorFiles) {
            acceleratorPaths.add(file.getPath());
        }
        Collections.sort(acceleratorPaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Pressed accelerator images. Index i here must be the pressed form of index i in
     * acceleratorPaths, because the accelerator listener swaps between the two lists with one
     * position.
     */
    private void loadAcceleratorPressFiles() {
        File[] acceleratorFiles = new File(getFilesDir() + "/SimulatorData/Break/acc_press").listFiles();
        acceleratorPressPaths.clear();
        for (File file : acceleratorFiles) {
            acceleratorPressPaths.add(file.getPath());
        }
        Collections.sort(acceleratorPressPaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Unpressed brake images, indexed by the same pedal position as the accelerator lists, and
     * with the same precondition that the folder exists.
     */
    private void loadBrakeFiles() {
        File[] acceleratorFiles = new File(getFilesDir() + "/SimulatorData/Break/break").listFiles();
        brakePaths.clear();
        for (File file : acceleratorFiles) {
            brakePaths.add(file.getPath());
        }
        Collections.sort(brakePaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Pressed brake images; their sort order must match brakePaths so that a press and a release
     * show the same pedal style.
     */
    private void loadBrakePressFiles() {
        File[] acceleratorFiles = new File(getFilesDir() + "/SimulatorData/Break/break_press").listFiles();
        brakePressPaths.clear();
        for (File file : acceleratorFiles) {
            brakePressPaths.add(file.getPath());
        }
        Collections.sort(brakePressPaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Pressed-wheel images. They must sort in the same order as steeringPaths, because
     * loadSteeringBitmaps reads both with one position.
     */
    private void loadPressSteeringFiles() {
        File[] steeringFiles = new File(getFilesDir() + "/SimulatorData/Press_Steering").listFiles();
        pressSteeringPaths.clear();
        for (File file : steeringFiles) {
            pressSteeringPaths.add(file.getPath());
        }
        Collections.sort(pressSteeringPaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Plain wheel images, cleared and reloaded on each call so that repeated loads do not pile up
     * duplicates.
     */
    private void loadSteeringFiles() {
        File[] steeringFiles = new File(getFilesDir() + "/SimulatorData/Steering").listFiles();
        steeringPaths.clear();
        for (File file : steeringFiles) {
            steeringPaths.add(file.getPath());
        }
        Collections.sort(steeringPaths,
                new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
    }

    /**
     * Builds a dialog with three options and a close button. Each option turns the headlight state
     * and torch off, opens a selection screen and finishes this one, while the close button only
     * dismisses.
     */
    private void showThemeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Back presses and outside taps do nothing, so the close button is the only way out
        // without choosing an option.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.themedialog_layout);
        ImageView closeButton = dialog.findViewById(R.id.themecloseBtn);
        ImageView theme = dialog.findViewById(R.id.themeBgBtn);
        ImageView acc = dialog.findViewById(R.id.themeacceleratorBtn);
        ImageView sound = dialog.findViewById(R.id.themesoundBtn);
        theme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before finish so that it is not left attached to a
                // finishing activity.
                dialog.dismiss();
                AppHelper.playTickSound();
                headLightOn = false;

                headLightView.setImageResource(R.drawable.head_light_unpress);
                AppHelper.turnOffTorch(SimulatoreActivity.this);
                Intent intent = new Intent(SimulatoreActivity.this, BackgroundSelectActivity.class);
                startActivity(intent);
                finish();
            }
        });
        acc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppHelper.playTickSound();
                headLightOn = false;
                headLightView.setImageResource(R.drawable.head_light_unpress);
                AppHelper.turnOffTorch(SimulatoreActivity.this);
                Intent intent = new Intent(SimulatoreActivity.this, AcceleratorSelectActivity.class);
                startActivity(intent);
                finish();
            }
        });
        sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                AppHelper.playTickSound();
                headLightOn = false;
                headLightView.setImageResource(R.drawable.head_light_unpress);
                AppHelper.turnOffTorch(SimulatoreActivity.this);
                Intent intent = new Intent(SimulatoreActivity.this, AccSoundActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.playTickSound();
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Public, unlike the other loaders. If the folder is missing, hornFiles and hornPaths keep
     * their earlier contents.
     */
    public void loadHornFiles(String path) {
        File directory = new File(getFilesDir() + "/SimulatorData/" + path);
        if (directory.isDirectory()) {
            hornFiles = directory.listFiles();
            hornPaths = new ArrayList<>();
            for (int i = 0; i < hornFiles.length; ++i) {
                hornPaths.add(hornFiles[i].getAbsolutePath());
            }
            Collections.sort(hornPaths,
                    new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
        }
    }

    /**
     * Does not call super.onBackPressed, so the activity ends only through the finish calls below.
     * Players are stopped only while playing, and the indicator and wiper flags are cleared only
     * on those paths, so a player that is not playing keeps its field and its flag.
     */
    public void onBackPressed() {
        headLightOn = false;
        headLightView.setImageResource(R.drawable.head_light_unpress);
        AppHelper.turnOffTorch(this);
        AppHelper.stopStartSound();
        if (indicatorPlayer != null) {
            if (indicatorPlayer.isPlaying()) {
                indicatorPlayer.stop();
                indicatorPlayer.release();
                indicatorPlayer = null;
                FeatureFlags.rightIndicatorOn = false;
                FeatureFlags.leftIndicatorOn = false;

            }
        }
        if (brakePlayer != null) {
            if (brakePlayer.isPlaying()) {
                brakePlayer.stop();
                brakePlayer.release();
                brakePlayer = null;
            }
        }
        // Releasing the wiper player
        if (wiperPlayer != null) {
            if (wiperPlayer.isPlaying()) {
                wiperPlayer.stop();
                wiperPlayer.release();
                wiperPlayer = null;
                FeatureFlags.wiperOn = false;
            }

        }

        if (acceleratorPlayer != null) {
            if (acceleratorPlayer.isPlaying()) {
                acceleratorPlayer.stop();
                acceleratorPlayer.release();
                acceleratorPlayer = null;
            }
        }

        if (secondaryPlayer != null) {
            if (wiperPlayer.isPlaying()) {
                secondaryPlayer.stop();
                secondaryPlayer.release();
                secondaryPlayer = null;
            }
        }

        // The idle sound is stopped and the stop-idle sound is started before either exit path
        // begins.
        AppHelper.stopIdleSound();
        AppHelper.playStopIdleSound();

        // The stop button sets this flag, so that route ends at once without a dialog or an ad.
        if (exitRequested) {
            exitRequested = false;
            finish();
        } else {
            // Show loading dialog
            ProgressDialog progressDialog = new ProgressDialog(SimulatoreActivity.this);
            progressDialog.setMessage("Loading ads...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The Runnable runs one second later on the main thread. The dialog cannot be
            // cancelled meanwhile, and finish follows showInterstitialAd whether or not an ad was
            // ready.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();  // Dismiss the loading dialog
                    showInterstitialAd();
                    finish();  // Finish the activity after showing ad
                }
            }, 1000);
        }
    }


    /**
     * Dispatches by view id; every case returns, so no branch runs into the next.
     */
    public void onClick(View v) {

        // The indicator buttons share one player, and a FeatureFlags flag marks the mode that
        // runs. Pressing the active button turns it off. Pressing another one first clears all indicator visuals and then falls
        // through to start the new mode.
        switch (v.getId()) {
            case R.id.rightindicatorBtn:
                if (indicatorPlayer != null) {
                    if (indicatorPlayer.isPlaying()) {
                        indicatorPlayer.stop();
                        indicatorPlayer.release();
                        indicatorPlayer = null;
                        Glide.with(SimulatoreActivity.this).load(R.drawable.left_indicator_unpress).into(leftIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.right_indicator_unpress).into(rightIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.parking_light_unpress).into(parkingLightView);
                        rightBlinkAnimation.cancel();
                        leftBlinkAnimation.cancel();
                        leftLightView.setImageDrawable(null);
                        rightLightView.setImageDrawable(null);
                        // Reached only after a playing player has been stopped. If the right
                        // indicator was the mode running, it stays off. If the left one was
                        // running instead, rightIndicatorOn is false, so the code below starts the
                        // right indicator.
                        if (FeatureFlags.rightIndicatorOn) {
                            FeatureFlags.rightIndicatorOn = false;
                            return;
                        }
                    }
                }
                // Reached with a null player when nothing was running or after the block above
                // stopped another mode. If the player exists but is not playing, neither block
                // runs and the click changes nothing.
                if (indicatorPlayer == null) {
                    FeatureFlags.rightIndicatorOn = true;
                    FeatureFlags.leftIndicatorOn = false;
                    FeatureFlags.parkingLightOn = false;
                    // The indicator sound is read from the app's files folder rather than from
                    // resources, so it must already be present there.
                    String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_indicator.mp3").getAbsolutePath();
                    Uri uri = Uri.parse(stringPath);
                    indicatorPlayer = MediaPlayer.create(SimulatoreActivity.this, uri);
                    indicatorPlayer.start();
                    // Looping keeps the sound going until another indicator press, the back key,
                    // the steering button or onStop releases the player.
                    indicatorPlayer.setLooping(true);
                    Glide.with(SimulatoreActivity.this).load(R.drawable.right__indecatorpress).into(rightIndicatorView);
                    rightLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_right));
                    leftLightView.setImageDrawable(null);
                    rightLightView.startAnimation(rightBlinkAnimation);
                }
                return;
            // Same steps as the right indicator, with the sides swapped and leftIndicatorOn as the
            // flag that decides whether a second press only turns it off.
            case R.id.leftindicatorBtn:
                if (indicatorPlayer != null) {
                    if (indicatorPlayer.isPlaying()) {
                        indicatorPlayer.stop();
                        indicatorPlayer.release();
                        indicatorPlayer = null;
                        Glide.with(SimulatoreActivity.this).load(R.drawable.left_indicator_unpress).into(leftIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.right_indicator_unpress).into(rightIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.parking_light_unpress).into(parkingLightView);
                        rightBlinkAnimation.cancel();
                        leftBlinkAnimation.cancel();
                        leftLightView.setImageDrawable(null);
                        rightLightView.setImageDrawable(null);
                        if (FeatureFlags.leftIndicatorOn) {
                            FeatureFlags.leftIndicatorOn = false;

                            return;
                        }
                    }
                }
                if (indicatorPlayer == null) {
                    FeatureFlags.leftIndicatorOn = true;
                    FeatureFlags.rightIndicatorOn = false;
                    FeatureFlags.parkingLightOn = false;
                    String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_indicator.mp3").getAbsolutePath();
                    Uri uri = Uri.parse(stringPath);
                    indicatorPlayer = MediaPlayer.create(SimulatoreActivity.this, uri);
                    indicatorPlayer.start();
                    indicatorPlayer.setLooping(true);
                    Glide.with(SimulatoreActivity.this).load(R.drawable.left_indecator_press).into(leftIndicatorView);
                    leftLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_left));
                    rightLightView.setImageDrawable(null);
                    leftLightView.startAnimation(leftBlinkAnimation);
                }

                return;
            // The parking light uses the same shared player and lights and blinks both lamps;
            // pressing it again while it is active turns everything off.
            case R.id.parkingligtBtn:
                if (indicatorPlayer != null) {
                    if (indicatorPlayer.isPlaying()) {
                        indicatorPlayer.stop();
                        indicatorPlayer.release();
                        indicatorPlayer = null;
                        Glide.with(SimulatoreActivity.this).load(R.drawable.left_indicator_unpress).into(leftIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.right_indicator_unpress).into(rightIndicatorView);
                        Glide.with(SimulatoreActivity.this).load(R.drawable.parking_light_unpress).into(parkingLightView);
                        rightBlinkAnimation.cancel();
                        leftBlinkAnimation.cancel();
                        leftLightView.setImageDrawable(null);
                        rightLightView.setImageDrawable(null);

                        if (FeatureFlags.parkingLightOn) {
                            FeatureFlags.parkingLightOn = false;
                            return;
                        }
                    }
                }
                if (indicatorPlayer == null) {
                    FeatureFlags.rightIndicatorOn = false;
                    FeatureFlags.leftIndicatorOn = false;

                    FeatureFlags.parkingLightOn = true;
                    String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_indicator.mp3").getAbsolutePath();
                    Uri uri = Uri.parse(stringPath);
                    indicatorPlayer = MediaPlayer.create(SimulatoreActivity.this, uri);
                    indicatorPlayer.start();
                    indicatorPlayer.setLooping(true);

                    Glide.with(SimulatoreActivity.this).load(R.drawable.parking_light_press).into(parkingLightView);
                    // Both lamps get drawables and both blink animations start, so the two sides
                    // flash together.
                    leftLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_left));
                    rightLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_right));
                    rightLightView.startAnimation(rightBlinkAnimation);
                    leftLightView.startAnimation(leftBlinkAnimation);

                }


                return;
            // Routes through onBackPressed with exitRequested set, so sounds and the torch are
            // shut off just as on a normal back, but without the ad delay.
            case R.id.stopBtn:
                AppHelper.playTickSound();
                exitRequested = true;
                onBackPressed();
                return;
            // Unlike the back path, this stops the indicator, accelerator and wiper players but
            // leaves the FeatureFlags set, so onResume of a later instance of this screen can
            // bring the indicator or wiper back.
            case R.id.steeringBtn:
                AppHelper.playTickSound();
                headLightOn = false;

                headLightView.setImageResource(R.drawable.head_light_unpress);
                AppHelper.turnOffTorch(this);
                if (indicatorPlayer != null) {
                    if (indicatorPlayer.isPlaying()) {
                        indicatorPlayer.stop();
                        indicatorPlayer.release();
                        indicatorPlayer = null;
                    }
                }
                if (acceleratorPlayer != null) {
                    if (acceleratorPlayer.isPlaying()) {
                        acceleratorPlayer.stop();
                        acceleratorPlayer.release();
                        acceleratorPlayer = null;
                    }
                }
                if (wiperPlayer != null) {
                    if (wiperPlayer.isPlaying()) {
                        wiperPlayer.stop();
                        wiperPlayer.release();
                        wiperPlayer = null;
                    }

                }

                AppHelper.stopIdleSound();
                // Show loading dialog
                ProgressDialog progressDialog = new ProgressDialog(SimulatoreActivity.this);
                progressDialog.setMessage("Loading ads...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Create a handler
                Handler handlerAcc = new Handler();
                // After one second, in this order, the selection screen is started, the ad is
                // shown if one is loaded, and this screen finishes.
                handlerAcc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();  // Dismiss the loading dialog
                        Intent intent = new Intent(SimulatoreActivity.this, SteeringSelectActivity.class);
                        startActivity(intent);
                        showInterstitialAd();
                        finish();  // Finish the activity after showing the ad
                    }
                }, 1000);
                return;
            // Toggles on FeatureFlags.wiperOn rather than on the player, so the flag decides the
            // state even after onStop has released the player.
            case R.id.viperBtn:

                AppHelper.playTickSound();
                if (FeatureFlags.wiperOn) {

                    FeatureFlags.wiperOn = false;


                    wiperView.setImageResource(R.drawable.viper_unpress);
                    wiperDisplayView.setVisibility(View.GONE);
                    if (wiperPlayer != null) {
                        if (wiperPlayer.isPlaying()) {
                            wiperPlayer.stop();
                            wiperPlayer.release();
                            wiperPlayer = null;
                        }
                    }

                } else {
                    FeatureFlags.wiperOn = true;
                    wiperView.setImageResource(R.drawable.viper_press);
                    wiperDisplayView.setVisibility(View.VISIBLE);
                    // A leftover player that is still playing is released before the new one
                    // starts, so a running wiper loop is replaced rather than doubled.
                    if (wiperPlayer != null) {
                        if (wiperPlayer.isPlaying()) {
                            wiperPlayer.stop();
                            wiperPlayer.release();
                            wiperPlayer = null;
                        }
                    }

                    if (wiperPlayer == null) {
                        String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_wiper_sound.mp3").getAbsolutePath();
                        Uri uri = Uri.parse(stringPath);
                        wiperPlayer = MediaPlayer.create(SimulatoreActivity.this, uri);
                        wiperPlayer.start();
                        wiperPlayer.setLooping(true);
                    }

                }
                return;
            case R.id.headLightBtn:
                AppHelper.playTickSound();
                // headLightOn is the only record of the torch state here; the back, theme,
                // steering and horn paths set it false and turn the torch off before leaving.
                if (!headLightOn) {
                    headLightOn = true;
                    headLightView.setImageResource(R.drawable.head_light_press);
                    AppHelper.turnOnTorch(this);
                } else {
                    headLightOn = false;
                    headLightView.setImageResource(R.drawable.head_light_unpress);
                    AppHelper.turnOffTorch(this);
                }

                return;
            case R.id.themeBtn:
                AppHelper.playTickSound();
                // Only opens the dialog; any leaving happens inside its option handlers.
                showThemeDialog();
                return;
            // This button opens the horn selection screen. The horn sound itself is played by
            // HornTouchListener on the separate horn press view.
            case R.id.hornBtn:
                AppHelper.playTickSound();
                // Turning the Head Light Off
                headLightOn = false;
                headLightView.setImageResource(R.drawable.head_light_unpress);
                AppHelper.turnOffTorch(SimulatoreActivity.this);

                // Show loading dialog
                ProgressDialog progressDialog1 = new ProgressDialog(SimulatoreActivity.this);
                progressDialog1.setMessage("Loading ads...");
                progressDialog1.setCancelable(false);
                progressDialog1.show();

                // Create a handler
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog1.dismiss();  // Dismiss the loading dialog
                        Intent intent = new Intent(SimulatoreActivity.this, HornSelectActivity.class);
                        startActivity(intent);
                        showInterstitialAd();
                        finish();  // Finish the activity after showing the ad
                    }
                }, 1000);
                return;
            default:
                return;
        }
    }

    /**
     * Order matters here: the layout must be set before any view lookup, and the steering matrices
     * must exist before onPostExecute calls loadSteeringBitmaps, whose layout hook translates
     * them. The asset task starts last, once every view and animation its UI-thread step touches
     * is ready.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simulatoreactivity);
        loadInterstitialAd();
        setupBannerAd();
        // Built only for its constructor's effect, since the instance is not kept; it runs before
        // the static AppHelper calls that follow.
        new AppHelper(this);
        statusBarView=findViewById(R.id.statusbar1);
        // Sizes the spacer view to the status bar height reported by AppHelper.
        statusBarView.getLayoutParams().height=AppHelper.getStatusBarHeight();
        steeringView = findViewById(R.id.stearingDisplayiv);
        pressSteeringView = findViewById(R.id.press_stearingDisplayiv);
        speedPointer2 = findViewById(R.id.speed_pointer2);
        speedPointer = findViewById(R.id.speed_pointer);
        // With zero duration and fillAfter, the needle shows the end angle of 317 degrees about
        // its own centre right away, and keeps it until an accelerator press starts another
        // animation on it.
        RotateAnimation rotate = new RotateAnimation(-42, 317, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        speedPointer.startAnimation(rotate);
        backgroundLayout = findViewById(R.id.mainBackgroundIV);
        acceleratorView = findViewById(R.id.accelaratoreDisplayIv);
        brakeView = findViewById(R.id.breakDisplayIv);

        wiperDisplayView = findViewById(R.id.viperDisplayIV);

        steeringButtonView = findViewById(R.id.steeringBtn);

        headLightView = findViewById(R.id.headLightBtn);
        themeView = findViewById(R.id.themeBtn);
        hornButtonView = findViewById(R.id.hornBtn);
        wiperView = findViewById(R.id.viperBtn);
        stopView = findViewById(R.id.stopBtn);
        leftIndicatorView = findViewById(R.id.leftindicatorBtn);
        rightIndicatorView = findViewById(R.id.rightindicatorBtn);

        leftLightView = findViewById(R.id.left_light);
        rightLightView = findViewById(R.id.right_light);
        hornPressView=findViewById(R.id.HornPressBtn);
        parkingLightView = findViewById(R.id.parkingligtBtn);

        steeringButtonView.setOnClickListener(this);
        headLightView.setOnClickListener(this);
        themeView.setOnClickListener(this);
        hornButtonView.setOnClickListener(this);
        wiperView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        parkingLightView.setOnClickListener(this);
        // The horn area uses a touch listener so that the horn sounds only while it is held. The
        // pedal listeners are attached later in onPostExecute because they read lists that are not
        // loaded yet.
        hornPressView.setOnTouchListener(new HornTouchListener());
        leftIndicatorView.setOnClickListener(this);
        rightIndicatorView.setOnClickListener(this);
        // Because the matrices are static, a second visit would otherwise start from the last
        // rotation and translation.
        if (steeringMatrix == null) {
            steeringMatrix = new Matrix();
        } else {
            steeringMatrix.reset(); // reset matrix if already initialized
        }
        if (pressSteeringMatrix == null) {
            pressSteeringMatrix = new Matrix();
        } else {
            pressSteeringMatrix.reset(); // reset matrix if already initialized
        }

        // Each lamp has its own animation, so cancelling one side does not stop the other; with
        // endless repeats in the default restart mode, each 500 ms cycle fades from fully shown to
        // hidden and then jumps back.
        leftBlinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        leftBlinkAnimation.setDuration(500); // duration - half a second
        leftBlinkAnimation.setInterpolator(new LinearInterpolator()); // Interpolator
        leftBlinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely


        rightBlinkAnimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        rightBlinkAnimation.setDuration(500); // duration - half a second
        rightBlinkAnimation.setInterpolator(new LinearInterpolator()); // Interpolator
        rightBlinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely


        // The asset scan runs off the UI thread, and its onPostExecute finishes the setup that
        // depends on the file lists.
        new LoadAssetsTask().execute();
    }

    protected void onResume() {
        super.onResume();
        // The idle sound restarts on every resume, and onStop stops it again.
        AppHelper.playIdleSound();

        // FeatureFlags survive onStop, which releases the players, so this restores the indicator
        // and wiper state that was active before. A player that is still there, after a pause
        // without a stop, plays on and is not made again. If both indicator flags are set, the
        // first block clears rightIndicatorOn, so only the left indicator comes back.
        if (FeatureFlags.leftIndicatorOn && indicatorPlayer == null) {
            FeatureFlags.leftIndicatorOn = true;
            FeatureFlags.rightIndicatorOn = false;
            String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_indicator.mp3").getAbsolutePath();
            Uri uri = Uri.parse(stringPath);
            indicatorPlayer = MediaPlayer.create(this, uri);
            indicatorPlayer.start();
            indicatorPlayer.setLooping(true);
            Glide.with(this).load(R.drawable.left_indecator_press).into(leftIndicatorView);
            leftLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_left));
            rightLightView.setImageDrawable(null);
            leftLightView.startAnimation(leftBlinkAnimation);
        }

        if (FeatureFlags.rightIndicatorOn && indicatorPlayer == null) {
            FeatureFlags.rightIndicatorOn = true;
            FeatureFlags.leftIndicatorOn = false;
            String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_indicator.mp3").getAbsolutePath();
            Uri uri = Uri.parse(stringPath);
            indicatorPlayer = MediaPlayer.create(this, uri);
            indicatorPlayer.start();
            indicatorPlayer.setLooping(true);

            Glide.with(this).load(R.drawable.right__indecatorpress).into(rightIndicatorView);
            rightLightView.setImageDrawable(getResources().getDrawable(R.drawable.indicator_right));
            leftLightView.setImageDrawable(null);
            rightLightView.startAnimation(rightBlinkAnimation);

        }
        // The wiper button sets wiperOn, and onBackPressed clears it when the wiper was playing.
        if (FeatureFlags.wiperOn && wiperPlayer == null) {
            // The pressed wiper image is loaded through Glide here, while the click handler uses
            // setImageResource; both show the same drawable.
            wiperDisplayView.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.viper_press).into(wiperView);
            String stringPath = new File(getFilesDir() + "/SimulatorData/Sound/car_wiper_sound.mp3").getAbsolutePath();
            Uri uri = Uri.parse(stringPath);
            wiperPlayer = MediaPlayer.create(this, uri);
            wiperPlayer.start();
            wiperPlayer.setLooping(true);
        }
    }

    /**
     * Indicator and wiper players are released only while playing; the accelerator's is released
     * also when its return sound has finished. The FeatureFlags stay set so that onResume can
     * rebuild the indicator and wiper.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (indicatorPlayer != null) {
            if (indicatorPlayer.isPlaying()) {
                indicatorPlayer.stop();
                indicatorPlayer.release();
                indicatorPlayer = null;
            }
        }
        if (acceleratorPlayer != null) {
            acceleratorPlayer.stop();
            acceleratorPlayer.release();
            acceleratorPlayer = null;
        }
        if (wiperPlayer != null) {
            if (wiperPlayer.isPlaying()) {
                wiperPlayer.stop();
                wiperPlayer.release();
                wiperPlayer = null;
            }
        }
        AppHelper.stopIdleSound();
    }

    /**
     * Shows the pressed brake image while the finger is down and plays the brake sound once per
     * press; a release swaps the image back but lets the sound finish.
     */
    private class BrakeTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    // The pedal position indexes both brake lists, so brakePressPaths and
                    // brakePaths must be in matching order.
                    Glide.with(SimulatoreActivity.this).load(brakePressPaths.get(AppHelper.getPedalPosition())).into(brakeView);
                    // A brake sound still playing from an earlier press is cut off, so each press
                    // plays the sound from the start.
                    if (brakePlayer != null) {
                        if (brakePlayer.isPlaying()) {
                            brakePlayer.stop();
                            brakePlayer.release();
                            brakePlayer = null;
                        }
                    }

                    if (brakePlayer == null) {
                        String strPath = new File(getFilesDir() + "/SimulatorData/Sound/car_break_sound.mp3").getAbsolutePath();
                        Uri uri = Uri.parse(strPath);
                        brakePlayer = MediaPlayer.create(SimulatoreActivity.this, uri);
                        brakePlayer.start();
                        // When the sound ends on its own, this releases the player and clears the
                        // field, so the next press finds null and builds a new player.
                        brakePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            public void onCompletion(MediaPlayer player) {
                                brakePlayer.stop();
                                brakePlayer.release();
                                brakePlayer = null;
                            }
                        });

                    }

                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Release only restores the image; the brake sound is left to complete.
                    Glide.with(SimulatoreActivity.this).load(brakePaths.get(AppHelper.getPedalPosition())).into(brakeView);

                }
                break;
            }


            return true;
        }
    }


    /**
     * Plays a looping engine sound and sweeps both needles up while the pedal is held, then on
     * release plays a return sound, sweeps the needles back and restarts the idle sound.
     */
    private class AcceleratorTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    // Released without an isPlaying check, so this also cuts off the return sound
                    // left from the previous release.
                    if (acceleratorPlayer != null) {

                        acceleratorPlayer.stop();

                        acceleratorPlayer.release();

                        acceleratorPlayer = null;
                    }


                    if (acceleratorPlayer == null) {
                        // The idle engine sound stays off while the pedal is held and starts again
                        // when the return needle animation ends.
                        AppHelper.stopIdleSound();
                        Glide.with(SimulatoreActivity.this).load(acceleratorPressPaths.get(AppHelper.getPedalPosition())).into(acceleratorView);
                        File accSound = new File(accSoundPaths.get(AppHelper.getSoundPosition()));

                        acceleratorPlayer = MediaPlayer.create(SimulatoreActivity.this, Uri.parse(accSound.getAbsolutePath()));

                        acceleratorPlayer.start();
                        acceleratorPlayer.setLooping(true);


                        // Needle one sweeps from -42 to 170 degrees and needle two from 0 to 228,
                        // both over 2000 ms and slowing toward the end. These animations have no
                        // fillAfter, so when they end the views fall back to their rotation
                        // property, which onFinish sets.
                        RotateAnimation secondPoniterPhaze1 = new RotateAnimation(-42, 170, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        secondPoniterPhaze1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
                        secondPoniterPhaze1.setDuration(2000);
                        speedPointer.startAnimation(secondPoniterPhaze1);

                        RotateAnimation secondPoniterPhaze2 = new RotateAnimation(0, 228, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        secondPoniterPhaze2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
                        secondPoniterPhaze2.setDuration(2000);
                        speedPointer2.startAnimation(secondPoniterPhaze2);

                        // Ticks every 100 ms for up to 2000 ms and stores a growing angle in
                        // rotationAngle: the first tick sets 18 and the fifth sets 54. A release
                        // reads it as the start of the return sweep. If a press ends before any
                        // tick, rotationAngle keeps the value from the previous press.
                        rampTimer = new CountDownTimer(2000, 100) {
                            int rampStep = 9;

                            public void onTick(long millisUntilFinished) {
                                rotationAngle = rampStep += 9;
                            }

                            // Reached only if the press lasts the full two seconds, because a
                            // release cancels the timer; setRotation holds the needles near the
                            // ends of the ramp at 170 and 230 degrees.
                            public void onFinish() {
                                resetSpeedPointer=true;
                                speedPointer.setRotation(170);
                                speedPointer2.setRotation(230);
                            }
                        };
                        rampTimer.start();

                    }

                }
                break;

                case MotionEvent.ACTION_UP: {

                    // Cancelling stops rotationAngle from changing further and keeps onFinish from
                    // parking the needles after the release.
                    if (rampTimer != null) {
                        rampTimer.cancel();
                    }


                    if (acceleratorPlayer != null) {
                        // Only a playing accelerator loop is turned into a return, so a release
                        // that finds no playing player changes nothing, not even the pedal image.
                        if (acceleratorPlayer.isPlaying()) {
                            Glide.with(SimulatoreActivity.this).load(acceleratorPaths.get(AppHelper.getPedalPosition())).into(acceleratorView);

                            acceleratorPlayer.stop();
                            acceleratorPlayer.release();
                            acceleratorPlayer = null;

                            if (secondaryPlayer != null) {

                                secondaryPlayer.stop();

                                secondaryPlayer.release();

                                secondaryPlayer = null;
                            }
                            // The return sound at the same sound position as the loop starts
                            // without looping, and its player stays in acceleratorPlayer until the
                            // next press or onStop releases it.
                            File accSound = new File(accReturnPaths.get(AppHelper.getSoundPosition()));

                            acceleratorPlayer = MediaPlayer.create(SimulatoreActivity.this, Uri.parse(accSound.getAbsolutePath()));

                            acceleratorPlayer.start();

                            // After a full ramp the views carry rotations of 170 and 230, and
                            // clearing them keeps the return animation from being drawn on top of
                            // that offset.
                            if (resetSpeedPointer){
                                resetSpeedPointer=false;
                                speedPointer.setRotation(0);
                                speedPointer2.setRotation(0);
                            }


                            // Both needles sweep from rotationAngle back to 0 over two seconds, so
                            // a release after five ticks starts at 54 degrees.
                            RotateAnimation rotatesecondPointer1 = new RotateAnimation(rotationAngle, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotatesecondPointer1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
                            rotatesecondPointer1.setDuration(2000);
                            speedPointer.startAnimation(rotatesecondPointer1);

                            RotateAnimation rotatesecondPointer2 = new RotateAnimation(rotationAngle, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotatesecondPointer2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
                            rotatesecondPointer2.setDuration(2000);
                            speedPointer2.startAnimation(rotatesecondPointer2);
                            // Only the first needle's animation has an end listener. When it ends,
                            // that needle eases to -42 in 500 ms and stays there through
                            // fillAfter, and the idle engine sound starts again.
                            rotatesecondPointer1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {


                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    RotateAnimation rotatePointer = new RotateAnimation(0, -42, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                    rotatePointer.setDuration(500);
                                    rotatePointer.setFillAfter(true);
                                    AppHelper.playIdleSound();
                                    speedPointer.startAnimation(rotatePointer);
                                    if (secondaryPlayer != null) {

                                        secondaryPlayer.stop();

                                        secondaryPlayer.release();

                                        secondaryPlayer = null;
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                    }

                }
                break;
            }


            return true;
        }
    }


    /**
     * Plays the selected horn in a loop while the finger is down and shows the pressed wheel for
     * as long as it sounds.
     */
    private class HornTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    // A second down while the horn is already playing is ignored, so only one horn
                    // loop runs at a time.
                    if (hornPlayer == null) {
                        // hornPaths must already be filled by LoadAssetsTask and must hold an
                        // entry at the stored horn position.
                        String stringPath = hornPaths.get(AppHelper.getHornPosition());
                        File horn = new File(stringPath);

                        hornPlayer = MediaPlayer.create(SimulatoreActivity.this, Uri.parse(horn.getAbsolutePath()));

                        hornPlayer.start();
                        hornPlayer.setLooping(true);
                        // Because rotateSteering turns both matrices, the pressed wheel appears at
                        // the same angle as the plain one it replaces.
                        pressSteeringView.setVisibility(View.VISIBLE);
                        steeringView.setVisibility(View.GONE);

                    }

                }
                break;

                case MotionEvent.ACTION_UP: {

                    // The views are swapped back only when a playing horn is stopped, so the
                    // pressed wheel and the horn sound change together.
                    if (hornPlayer != null) {
                        if (hornPlayer.isPlaying()) {
                            hornPlayer.stop();
                            hornPlayer.release();
                            hornPlayer = null;
                            pressSteeringView.setVisibility(View.GONE);
                            steeringView.setVisibility(View.VISIBLE);


                        }
                    }

                }
                break;
            }


            return true;
        }
    }

    /**
     * Shows a blocking dialog, fills every path list on a background thread, then on the UI thread
     * applies the stored choices to the views and attaches the listeners that depend on those
     * lists.
     */
    class LoadAssetsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the screen stays covered until onPostExecute dismisses it.
            loadingDialog = new ProgressDialog(SimulatoreActivity.this);
            loadingDialog.setMessage("Please Wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The folder scans run off the UI thread; these calls only fill fields, and nothing
            // here touches views.
            loadSteeringFiles();
            loadPressSteeringFiles();
            loadBackgrounds("bg");
            loadAcceleratorFiles();
            loadAcceleratorPressFiles();
            loadBrakeFiles();
            loadBrakePressFiles();
            loadHornFiles("Horn_sound");
            loadAccSounds("Acc_Sound");
            loadAccReturnSounds("Acc_Sound_return");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            // getUserPath decides the source: when it is false, the sorted background list at the
            // stored position is used; otherwise, the path from getCamGalPath is used.
            Bitmap backgroundBitmap = BitmapFactory.decodeFile(!AppHelper.getUserPath() ? backgroundPaths.get(AppHelper.getBgPosition()) : AppHelper.getCamGalPath());
            BitmapDrawable ob = new BitmapDrawable(AppHelper.context.getResources(), backgroundBitmap);
            backgroundLayout.setBackground(ob);
            // Called here because it reads the steering lists that were just filled; it also
            // attaches the wheel touch listeners and the layout hook that scales and centres the
            // wheel.
            loadSteeringBitmaps();
            Glide.with(SimulatoreActivity.this).load(acceleratorPaths.get(AppHelper.getPedalPosition())).into(acceleratorView);
            Glide.with(SimulatoreActivity.this).load(brakePaths.get(AppHelper.getPedalPosition())).into(brakeView);
            // Resets the wiper overlay image; its visibility is still controlled by the wiper
            // button and onResume.
            Glide.with(SimulatoreActivity.this).load(R.drawable.viper).into(wiperDisplayView);
            // The pedal listeners are attached only now, after their path lists exist, so a touch
            // on a pedal always finds loaded lists.
            brakeView.setOnTouchListener(new BrakeTouchListener());
            acceleratorView.setOnTouchListener(new AcceleratorTouchListener());
        }
    }

}
