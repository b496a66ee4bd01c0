/*
 * Home screen of the app. onCreate builds the layout, starts loading a native ad into a
 * placeholder, and sends the start button, the menu button and three drawer entries to one click
 * handler. It also sizes two photo panels by screen height and, on first run, extracts a zipped
 * data asset into app storage through a background task. The back button closes the drawer first,
 * may then offer a rating prompt, and otherwise asks to confirm exit. The exit dialog sets the
 * static exitConfirmed, which SplashActivity reads, while AppHelper preferences and the
 * ratingDialogShown field decide how often the rating prompt appears.
 */
package lorvaro.horn.simulatorringtones;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Its onClick is set as the listener of five views in onCreate and picks the action by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    DrawerLayout drawerLayout;
    ImageView startButton, optionMenuButton;
    LinearLayout rateLayout, shareLayout, privacyLayout;
    /**
     * Set when the automatic rating dialog opens, so onBackPressed offers it at most once per
     * activity instance; it starts false again when the activity is recreated.
     */
    boolean ratingDialogShown = false;
    /**
     * The ad now on screen. showNativeAd destroys the one it replaces, and onDestroy destroys the
     * last one.
     */
    private NativeAd nativeAd;
    TextView nativeExitText;
    ProgressBar nativeProgressBar;
    RelativeLayout photoLayout, photoLayout2;
    /**
     * exitConfirmed is static, so it outlives this activity for the rest of the process and stays
     * true once the exit dialog's yes button sets it.
     */
    public static boolean interstitialShown, exitConfirmed;

    /**
     * Cannot be cancelled, so only its two buttons close it. Later counts dismissals in AppHelper;
     * rate now, or the third later, marks rate-us finished, and onBackPressed then never offers
     * the prompt again.
     */
    private void showAutoRatingDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.auto_rating_layout);
        final ImageView rateNowButton = dialog.findViewById(R.id.ratenowBtn);
        final ImageView laterButton = dialog.findViewById(R.id.laternowBtn);
        // Set before either button is tapped, so this instance never prompts again, whichever
        // choice is made.
        ratingDialogShown = true;

        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.playTickSound();
                dialog.dismiss();
                // Example: a stored count of 2 becomes 3 here, which marks rate-us finished.
                int laterCount = 1 + AppHelper.getLaterCount();
                AppHelper.setLaterCount(laterCount);
                if (laterCount == 3)
                    AppHelper.setRateUsFinish(true);
            }
        });

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.playTickSound();
                dialog.dismiss();
                AppHelper.setRateUsFinish(true);
                // A VIEW intent for the store listing of this app's own package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                MainActivity.this.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Reached from the drawer. It can be cancelled, has one button, and leaves the later count and
     * rate-us flag unchanged, so the automatic prompt may still appear on back.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.manual_rating_layout);
        ImageView rateNowButton = dialog.findViewById(R.id.ratenowBtn);
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.playTickSound();
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                MainActivity.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Writes into getFilesDir() and replaces any file of the same name. This method closes both
     * streams, also when the copy fails. Returns null on IOException.
     */
    private File copyStreamToFile(InputStream inputStream, String fileName) {
        File file = new File(getFilesDir() + "/" + fileName);
        try (inputStream; OutputStream outputStream = new FileOutputStream(file)) {
            // Copies in 1 KB chunks and writes only the i bytes each read returned.
            byte[] buffer = new byte[1024];
            while (true) {
                int i = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (i <= 0)
                    break;
                outputStream.write(buffer, 0, i);
            }
            return file;
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return null;
        }
    }

    /**
     * Cannot be cancelled, so back does not close it. Yes finishes the activity after setting the
     * static flag, and no only dismisses.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.exit_layout);
        ImageView yesButton = dialog.findViewById(R.id.yesBtn);
        ImageView noButton = dialog.findViewById(R.id.noBtn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.playTickSound();
                MainActivity.exitConfirmed = true;
                MainActivity.this.finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppHelper.playTickSound();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Height difference between the whole display and the area getMetrics reports. Example: real
     * 2340 px and usable 2214 px give 126 px; if the real height is not larger, the result is 0.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int usableHeight = displayMetrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;
        return (realHeight > usableHeight) ? (realHeight - usableHeight) : 0;
    }

    /**
     * The loader calls this for each loaded ad. The loading text and spinner are hidden on every
     * path. If the activity is going away, the new ad is destroyed and not shown. Otherwise the
     * previous ad is destroyed before it is replaced, so only one ad is held at a time.
     */
    private void showNativeAd(NativeAd ad) {
        this.nativeExitText.setVisibility(View.GONE);
        this.nativeProgressBar.setVisibility(View.GONE);
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            ad.destroy();
            return;
        }
        if (this.nativeAd != null)
            this.nativeAd.destroy();
        this.nativeAd = ad;
        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
        // Inflated with no parent; it gets layout params when it is added to the frame below.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(ad, adView);
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    /**
     * Registers each asset view with the NativeAdView, then fills it or hides it when that asset
     * is null.
     */
    private void populateNativeAdView(NativeAd ad, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        adView.getMediaView().setMediaContent(ad.getMediaContent());
        // Missing text fields use INVISIBLE, so the layout keeps their space. A missing icon uses
        // GONE and collapses.
        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Comes after every asset view is registered and filled.
        adView.setNativeAd(ad);
    }

    /**
     * Requests one ad for the unit id in string resources, with video starting muted. Success goes
     * to showNativeAd. Failure only hides the loading text and spinner, so the placeholder keeps
     * its current content.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_manager_native));
        builder.forNativeAd(ad -> showNativeAd(ad));
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(nativeAdOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                String.format("domain: %s, code: %d, message: %s", adError.getDomain(), adError.getCode(), adError.getMessage());
                nativeExitText.setVisibility(View.GONE);
                nativeProgressBar.setVisibility(View.GONE);
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. Example: 175 dp at 480 dpi is 175 * 3 = 525
     * px.
     */
    public float dpToPx(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / 160.0F);
    }

    /**
     * ZipFile is built from a File, so the asset is first copied to disk under outputName. Its
     * contents are extracted into the files dir root. Returns false when the copy fails, and on
     * IOException or ZipException.
     */
    public boolean extractEncryptedZip(String assetName, String password, String outputName) {
        AssetManager assetManager = getAssets();
        try {
            // open throws IOException for a missing asset, which the outer catch handles; the copy
            // closes the asset stream.
            File file = copyStreamToFile(assetManager.open(assetName), outputName);
            if (file == null)
                return false;
            try {
                ZipFile zipFile = new ZipFile(file);
                // The password is applied only when the archive reports encryption, so a plain
                // archive extracts without it.
                if (zipFile.isEncrypted())
                    zipFile.setPassword(password.toCharArray());
                zipFile.extractAll(getFilesDir() + "/");
                return true;
            } catch (ZipException zipException) {
                Log.e("error", zipException.getMessage());
                return false;
            }
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            return false;
        }
    }

    public void onBackPressed() {
        // When the start drawer is open, back goes to the drawer and skips the prompts.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawers();
        } else {
            // While the first-time flag is false, the prompt always appears and sets the flag.
            // After that it appears only when randomRatingChance() is between 30 and 40 inclusive.
            // Otherwise back shows the exit dialog.
            if (!this.ratingDialogShown && !AppHelper.getRateUsFinish()) {
                int chance = AppHelper.randomRatingChance();
                boolean firstTimeRateUs = AppHelper.getFirstTimeRateUs();
                // Example: with the first-time flag already true, a chance of 35 shows the prompt
                // and a chance of 50 falls through to the exit dialog.
                if (chance >= 30 && chance <= 40 || !firstTimeRateUs) {
                    AppHelper.setFirstTimeRateUs(true);
                    showAutoRatingDialog();
                    // Returning here skips the exit dialog, so this back press only shows the
                    // prompt.
                    return;
                }
            }
            showExitDialog();
        }
    }

    /**
     * Drawer entries call closeDrawer(Gravity.LEFT) and run their action 300 ms later. Each tap posts its
     * own runnable, so quick repeated taps run the action more than once.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacyLayout:
                drawerLayout.closeDrawer(Gravity.LEFT);
                final Handler handler3 = new Handler();
                Runnable runnable3 = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                };
                handler3.postDelayed(runnable3, 300);
                return;
            case R.id.shareLayout:
                drawerLayout.closeDrawer(Gravity.LEFT);
                final Handler handler2 = new Handler();
                Runnable runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // Text with the app name and a link to its store listing; the chooser lets
                        // the user pick the app to share with.
                        intent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + MainActivity.this.getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                        MainActivity.this.startActivity(Intent.createChooser(intent, "Share using"));
                    }
                };
                handler2.postDelayed(runnable2, 300);
                return;
            case R.id.rateLayout:
                drawerLayout.closeDrawer(Gravity.LEFT);
                final Handler handler1 = new Handler();
                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showRateDialog();
                    }
                };
                handler1.postDelayed(runnable1, 300);
                return;
            case R.id.startBtn:
                // Start opens SimulatoreActivity at once, with no delay and without touching the
                // drawer.
                AppHelper.playTickSound();
                AppHelper.playStartSound();
                startActivity(new Intent(this, SimulatoreActivity.class));
                return;
            case R.id.optionMenuBtn:
                AppHelper.playTickSound();
                // The drawer entries above close it again before they act.
                drawerLayout.openDrawer(Gravity.LEFT);
                return;
        }
    }

    /**
     * setContentView runs first so findViewById can find views. AppHelper is constructed with this
     * activity before any listener that calls its static methods is attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawerdesign);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.nativeExitText = findViewById(R.id.tv_nativeexit);
        this.nativeProgressBar = findViewById(R.id.nativeprogress);
        loadNativeAd();
        new AppHelper(this);
        this.optionMenuButton = findViewById(R.id.optionMenuBtn);
        this.startButton = findViewById(R.id.startBtn);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.rateLayout = findViewById(R.id.rateLayout);
        this.shareLayout = findViewById(R.id.shareLayout);
        this.privacyLayout = findViewById(R.id.privacyLayout);
        this.optionMenuButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.rateLayout.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.privacyLayout.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Usable height plus the difference from getNavigationBarHeight, which equals the real
        // display height in pixels.
        int screenHeight = displayMetrics.heightPixels + getNavigationBarHeight();
        this.photoLayout = findViewById(R.id.photo_layout);
        this.photoLayout2 = findViewById(R.id.photo_layout2);
        // Three pixel bands: above 1920, strictly between 1280 and 1920, and everything else,
        // including exactly 1920 or 1280. Example: 2340 px gives 175 and 186 dp, and 1600 px gives
        // 173 and 180 dp.
        if (screenHeight > 1920) {
            this.photoLayout.getLayoutParams().height = (int) dpToPx(175.0F);
            this.photoLayout2.getLayoutParams().height = (int) dpToPx(186.0F);
        } else if (screenHeight < 1920 && screenHeight > 1280) {
            this.photoLayout.getLayoutParams().height = (int) dpToPx(173.0F);
            this.photoLayout2.getLayoutParams().height = (int) dpToPx(180.0F);
        } else {
            this.photoLayout.getLayoutParams().height = (int) dpToPx(145.0F);
            this.photoLayout2.getLayoutParams().height = (int) dpToPx(145.0F);
        }
        // Needed so the changed height params take effect.
        this.photoLayout.requestLayout();
        this.photoLayout2.requestLayout();
        // Extraction runs only while no SimulatorData entry exists in the files dir, so launches
        // after it exists skip the task.
        if (!(new File(getFilesDir(), "/SimulatorData")).exists())
            (new ZipExtractTask("SimulatorData.zip", "car230921data", "SimulatorData.zip")).execute();
    }

    /**
     * Destroys the held native ad before the activity goes away.
     */
    protected void onDestroy() {
        if (this.nativeAd != null)
            this.nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Runs extractEncryptedZip off the main thread behind a progress dialog that cannot be
     * cancelled. onPostExecute dismisses that dialog, and tells the user when the data could not
     * be prepared.
     */
    public class ZipExtractTask extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressDialog progressDialog;

        String assetName;

        String outputName;

        String password;

        ZipExtractTask(String assetName, String password, String outputName) {
            this.assetName = assetName;
            this.password = password;
            this.outputName = outputName;
        }

        /**
         * Takes its inputs from the constructor's fields, not from params. A null result means the
         * extraction succeeded.
         */
        protected String doInBackground(String... params) {

            if (MainActivity.this.extractEncryptedZip(this.assetName, this.password, this.outputName))
                return null;
            return "Data could not be prepared";

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            if (result != null)
                Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MainActivity.this);
            this.progressDialog.setMessage("Preparing Data...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
