/*
 * Lets the user page through horn images, hear each horn's sound when its page settles, store one
 * as the chosen horn, share its sound file, or copy it out and set it as the phone's ringtone or
 * notification tone. loadSounds and loadHorns each read an app-private folder into a sorted path
 * list, and the pager position indexes both lists: the image list for display and the sound list
 * for playback, sharing and tone copying. Sharing and tone setting first pass permission checks
 * whose request codes come back through onRequestPermissionsResult or onActivityResult, and those
 * callbacks resume the same step. ToneFileTask copies the current sound to shared storage off the
 * main thread, then asks for confirmation before applyTone registers the copy with the media store
 * and makes it the default; toneType carries the user's choice across all these callbacks.
 */
package lorvaro.horn.simulatorringtones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HornSelectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Preview player for the settled page. It is null whenever nothing is playing, because
     * completion, a page change and leaving the screen all stop, release and clear it.
     */
    MediaPlayer player;
    File[] soundFiles;
    /**
     * Set in onCreate just before jumping to the stored horn, so that jump's settle does not play
     * a sound. Every onPageScrolled call clears it again.
     */
    boolean skipAutoPlay = false;
    /**
     * Sorted absolute paths of the sound files, indexed by pager position just like hornPaths.
     */
    ArrayList<String> soundPaths = new ArrayList<>();
    HornPagerAdapter pagerAdapter;
    ImageView backButton, prevButton, nextButton, selectButton, shareButton, ringtoneButton;
    ViewPager viewPager;
    /**
     * Above Q, the file that the share chooser's result deletes. shareSound sets it to its fresh
     * copy, or to null when a file with that name was already in Music. ToneFileTask also sets it
     * to its Music copy.
     */
    public File sharedFile;
    /**
     * 1 means ringtone and 2 means notification tone. The popup sets it, and ToneFileTask's
     * dialog, applyTone and the permission result read it later.
     */
    int toneType = 1;
    PopupWindow ringtonePopup;
    ProgressDialog progressDialog;
    /**
     * Filled by ToneFileTask. currentPath ends as the path of the copied file, and the confirm
     * dialog hands that path to applyTone.
     */
    private String currentPath, currentName;
    /**
     * Sorted image paths, one pager page each. Its size limits the next arrow and the next button.
     */
    private ArrayList<String> hornPaths = new ArrayList<>();
    ImageView statusBarView;
    private AdManagerAdView adView;
    private FrameLayout adContainer;
    /**
     * All the work happens in onPageScrolled, which reports offset 0 once a page has settled. The
     * other two callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The select button is hidden on the page that is already the stored horn, since
            // choosing it again would change nothing.
            if (position == AppHelper.getHornPosition()) {
                selectButton.setVisibility(View.INVISIBLE);
            } else {
                selectButton.setVisibility(View.VISIBLE);
            }

            // Arrows hide at the ends. With a single page the first branch wins, so next stays
            // visible, and the bound check in onClick then ignores a tap on it.
            if (position == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (position == hornPaths.size() - 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // A page plays once it has settled (offset 0), not on each frame of the scroll that
            // brings it in.
            if (!skipAutoPlay && positionOffset == 0) {
                // Any sound still playing is stopped and released before the new page's sound is
                // created, so two previews never overlap.
                if (player != null && player.isPlaying()) {
                    player.stop();
                    player.release();
                    player = null;
                }
                if (player == null) {
                    // The sound at the same index as the image page, which relies on both lists
                    // being sorted the same way.
                    File file = new File(soundPaths.get(position));
                    player = MediaPlayer.create(HornSelectActivity.this, Uri.parse(file.getAbsolutePath()));
                    player.start();
                    // Releasing and clearing the field on completion lets the next settled page
                    // build a fresh player instead of seeing a stale one.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            HornSelectActivity.this.player.stop();
                            HornSelectActivity.this.player.release();
                            HornSelectActivity.this.player = null;
                        }
                    });
                }
            }

            // Cleared after every callback, so the suppression covers only the first settle after
            // onCreate.
            skipAutoPlay = false;

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds one page per image path. Each page shows its image through Glide and a 1-based label.
     */
    class HornPagerAdapter extends PagerAdapter {
        ArrayList<String> paths;
        Context context;
        LayoutInflater inflater;

        public HornPagerAdapter(HornSelectActivity activity, ArrayList<String> paths) {
            context = activity;
            this.paths = paths;
            inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the root view returned by instantiateItem, and the cast expects
            // that root to be a LinearLayout.
            return view == (LinearLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View displayView = inflater.inflate(R.layout.hornadapter_item, container, false);
            ImageView imageMain = displayView.findViewById(R.id.imageViewMain);
            TextView textView = displayView.findViewById(R.id.hornNameTxt);
            Glide.with(context).load(paths.get(position)).into(imageMain);
            // Position 0 is labelled "Horn 1".
            textView.setText("Horn " + (position + 1));
            container.addView(displayView);
            return displayView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Rebuilds hornPaths from the image folder, then attaches the adapter and the page listener.
     * soundPaths must already be loaded, because the listener reads it.
     */
    private void loadHorns() {
        // horn folder root path
        File dir = new File(getFilesDir() + "/SimulatorData/Horn");
        File[] files = dir.listFiles();
        hornPaths.clear();
        for (File file : files) {
            hornPaths.add(file.getPath());
        }

        // sort by name a - z
        Collections.sort(hornPaths, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        // set adapter
        pagerAdapter = new HornPagerAdapter(HornSelectActivity.this, hornPaths);

        // set viewpager
        viewPager.setAdapter(pagerAdapter);

        // set page listener
        viewPager.addOnPageChangeListener(pageListener);

    }

    /**
     * Returns true when write access to external storage is granted. Otherwise it asks for it
     * under requestCode and returns false, and the answer arrives in onRequestPermissionsResult
     * with the same code.
     */
    boolean checkStoragePermission(int requestCode) {
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (read != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), requestCode);
            return false;
        }
        return true;
    }

    /**
     * From M on, changing system settings is a special access granted on a system screen rather
     * than a runtime prompt. When it is missing, this opens that screen under requestCode and
     * returns false, and onActivityResult checks again on return. Below M it always returns true.
     */
    boolean checkWriteSettings(int requestCode) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
            if (!hasPermission) {
                MainActivity.interstitialShown = true;
                Intent permIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                permIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(permIntent, requestCode);
            }
        }
        return hasPermission;
    }

    /**
     * Creates or overwrites dst in 1024-byte chunks. A 2500-byte file is written as 1024, 1024 and
     * 452 bytes, then read returns -1 and the loop ends. Both streams are closed in finally blocks
     * even when a read or write throws, and the exception still reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to density-independent pixels for the adaptive size. For example,
        // 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        AdManagerAdRequest adRequest =
                new AdManagerAdRequest.Builder()
                        .build();

        AdSize adSize = getBannerAdSize();
        // Offers the adaptive size with the standard banner as an alternative size.
        adView.setAdSizes(adSize, AdSize.BANNER);

        adView.loadAd(adRequest);
    }
    /**
     * The ad unit id is set before loadBannerAd runs, and the view is placed in the layout
     * container first.
     */
    private void setupAds() {
        MobileAds.initialize(this);

        adContainer = findViewById(R.id.ad_view_container);

        adView = new AdManagerAdView(this);

        adView.setAdUnitId(getString(R.string.ad_manager_banner));

        adContainer.addView(adView);

        loadBannerAd();

    }

    /**
     * Callers bound-check the result against the page range before moving the pager.
     */
    private int nextPosition(int direction) {
        return viewPager.getCurrentItem() + direction;
    }

    private int previousPosition(int direction) {
        return viewPager.getCurrentItem() - direction;
    }

    /**
     * Removes a folder's contents depth-first before the folder itself, since File.delete fails on
     * a folder that is not empty. Only the result of the final delete is returned.
     */
    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * Shown when a permission was refused and the system will no longer show its own prompt. Open
     * Settings leads to this app's details page, where the user can grant it by hand.
     */
    private void showSettingsDialog(int requestCode) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage("This app may not work correcttly without the requested permission. Open the app setting screen to modify app permission")
                .setPositiveButton("Open Settings", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageUri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(packageUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                // Cancel only closes the dialog: the phone would refuse a new request at once, and
                // the dialog would come back. It cannot be dismissed without choosing a button.
                .setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Lists SimulatorData/toneName and sorts the paths the same way loadHorns does, so index n
     * names the sound for image n. If the folder is not a directory, soundPaths keeps its previous
     * value, which starts as an empty list.
     */
    public void loadSounds(String toneName) {
        File file = new File(getFilesDir() + "/SimulatorData/" + toneName);
        if (file.isDirectory()) {
            soundFiles = file.listFiles();
            soundPaths = new ArrayList<String>();
            for (int i = 0; i < soundFiles.length; i++) {
                soundPaths.add(soundFiles[i].getAbsolutePath());
            }

            // sort by name a - z
            Collections.sort(soundPaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
    }

    /**
     * Makes the hidden .sharehorn folder that shareSound uses on Q and below. If the first mkdirs
     * fails, it tries once more.
     */
    public void createShareDir() {
        File sd = new File(Environment.getExternalStorageDirectory() + "/.sharehorn");
        boolean success = true;
        if (!sd.exists()) {
            success = sd.mkdirs();
        }
        if (!success) {
            sd.mkdirs();
        }
    }

    /**
     * Looks up the MIME type from the path's extension, so "horn.mp3" gives "audio/mpeg". It
     * returns null when the extension has no known type.
     */
    public String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    public void createRingtoneDir() {
        File sd = new File(Environment.getExternalStorageDirectory() + "/.HornRingtone");
        boolean success = true;
        if (!sd.exists()) {
            success = sd.mkdirs();
        }
        if (!success) {
            sd.mkdirs();
        }
    }

    /**
     * Copies the current page's sound to a location other apps can read, then opens a share
     * chooser with a file URI. Request code 5001 brings the chooser's return to onActivityResult,
     * which removes the copy.
     */
    private void shareSound() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            createShareDir();
        }
        File file = new File(soundPaths.get(viewPager.getCurrentItem()));
        String fileName = file.getName();
        File sharedFile;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Above Q the copy goes to the public Music folder and is kept in the field, so the
            // chooser result can delete that single file. On Q and below the field is not touched.
            // A copy already there, such as the one a ringtone plays, is not this share's to
            // delete.
            sharedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + fileName);
            this.sharedFile = sharedFile.exists() ? null : sharedFile;
        } else {
            sharedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sharehorn/" + fileName);
        }
        // If the copy fails, the user sees a toast and no chooser opens.
        try {
            copyFile(file, sharedFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("_test", "Exception : " + e.getMessage());
            Toast.makeText(this, "Sound could not be shared", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download this sound from " + getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
        Uri soundUri = Uri.fromFile(new File(sharedFile.getAbsolutePath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
        startActivityForResult(Intent.createChooser(shareIntent, "Share Sound File"), 5001);
    }

    /**
     * Describes the file as a ringtone-capable audio row. Below Q the row points at the existing
     * file through its DATA path, and the default is set to the URI returned by
     * AppHelper.insertAudio. From Q on, a new row is inserted, the file's bytes are written
     * through the content resolver, and only after that is the default set.
     */
    private void applyTone(File file) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        if (currentapiVersion < Build.VERSION_CODES.Q) {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            Uri newUri = AppHelper.insertAudio(this, uri, values);
            if (toneType == 1) {
                RingtoneManager.setActualDefaultRingtoneUri(HornSelectActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(getApplicationContext(), "RingTone set", Toast.LENGTH_SHORT).show();
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(HornSelectActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Toast.makeText(getApplicationContext(), "Notification tone set", Toast.LENGTH_SHORT).show();
            }
        } else {
            Uri mediaFile =
                    getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            boolean written = false;
            try (OutputStream os =
                         getContentResolver().openOutputStream(mediaFile)) {
                // Reads the whole file into one array sized by its length, cast to int, then
                // writes it in one call.
                int length = (int) file.length();
                byte[] bytes = new byte[length];
                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                            file));
                    in.read(bytes, 0, length);
                    in.close();
                    os.write(bytes);
                    os.close();
                    os.flush();
                    written = true;
                } catch (IOException ioe) { }
            } catch (Exception e) {
            }
            // A row that was refused or could not be filled is not set as the tone.
            if (!written) {
                if (mediaFile != null)
                    getContentResolver().delete(mediaFile, null, null);
                Toast.makeText(this, toneType == 1 ? "Ringtone not set" : "Notification tone not set", Toast.LENGTH_SHORT).show();
                return;
            }
            if (toneType == 1) {
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE,
                        mediaFile);
                Toast.makeText(this, "Ringtone set", Toast.LENGTH_SHORT).show();
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION,
                        mediaFile);
                Toast.makeText(this, "Notification tone set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Codes 1 and 2 return from the write-settings screen opened for a ringtone or a notification
     * tone. If access is now granted, the tone copy starts, and toneType still holds the user's
     * choice. Runtime permission answers that use the same numbers go to
     * onRequestPermissionsResult instead, so the two never collide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    new ToneFileTask().execute();
                }
            }
        }  else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    new ToneFileTask().execute();
                }
            }
        } else if (requestCode == 5001) {
            // Runs when the share chooser returns. It removes the temporary copy made by
            // shareSound: one file above Q, unless it was there before, the whole .sharehorn
            // folder otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (sharedFile != null && sharedFile.exists()) {
                    sharedFile.delete();
                }
            } else {
                File dir = new File(Environment.getExternalStorageDirectory() + "/.sharehorn");
                HornSelectActivity.deleteRecursively(dir);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A horn still sounding stops with the screen.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Returns to SimulatoreActivity explicitly and finishes this screen instead of relying on
        // the back stack. The select button also leaves through here, after storing its choice.
        Intent intent = new Intent(HornSelectActivity.this, SimulatoreActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClick(View v) {
        int pos;
        switch (v.getId()) {
            case R.id.hornBack:
                AppHelper.playTickSound();
                onBackPressed();
                break;
            case R.id.shareBtn:
                // Storage permission is requested at runtime only from M on. Below that it is
                // granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkStoragePermission(1)) {
                        shareSound();
                    }
                } else {
                    shareSound();
                }
                break;

            case R.id.ringtoneBtn:
                // A new popup is built on each tap, offering ringtone or notification tone.
                ringtonePopup = new PopupWindow(HornSelectActivity.this);
                ringtonePopup.setBackgroundDrawable(new BitmapDrawable());
                View more_popupView = getLayoutInflater().inflate(R.layout.morelayout, null);
                ringtonePopup.setContentView(more_popupView);

                LinearLayout ringtonelay = more_popupView.findViewById(R.id.ringtonelay);
                LinearLayout notificationlay = more_popupView.findViewById(R.id.notificationlay);

                ringtonelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ringtonePopup.dismiss();
                        // toneType is set before the checks, so the permission and settings
                        // callbacks know which kind to finish.
                        toneType = 1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Storage permission comes first under code 2, then write-settings
                            // access under code 1 for a ringtone or 2 for a notification. Any
                            // missing step stops the chain here, and its callback picks it up
                            // later.
                            if (checkStoragePermission(2)) {
                                if (checkWriteSettings(1)) {
                                    new ToneFileTask().execute();
                                }
                            }
                        } else {
                            if (checkWriteSettings(1)) {
                                new ToneFileTask().execute();
                            }
                        }
                    }
                });

                notificationlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ringtonePopup.dismiss();
                        toneType = 2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkStoragePermission(2)) {
                                if (checkWriteSettings(2)) {
                                    new ToneFileTask().execute();
                                }
                            }
                        } else {
                            if (checkWriteSettings(2)) {
                                new ToneFileTask().execute();
                            }
                        }
                    }
                });

                // Focusable and outside-touchable, so a tap outside the popup dismisses it.
                ringtonePopup.setFocusable(true);
                ringtonePopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                ringtonePopup.setOutsideTouchable(true);
                ringtonePopup.showAsDropDown(v, 0, 1);

                break;
            case R.id.hornSelectBtn:
                AppHelper.playTickSound();
                // The current page becomes the stored horn, and onBackPressed then stops any
                // preview and leaves.
                pos = viewPager.getCurrentItem();
                AppHelper.setHornPosition(pos);
                onBackPressed();
                break;
            case R.id.prevBtn:
                AppHelper.playTickSound();
                pos = previousPosition(1);
                // The bound checks ignore taps beyond the first or last page.
                if (pos >= 0) viewPager.setCurrentItem(pos, true);
                break;
            case R.id.nextBtn:
                AppHelper.playTickSound();
                pos = nextPosition(1);
                if (pos < hornPaths.size()) viewPager.setCurrentItem(pos, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. AppHelper is constructed before its static getters are used, and
        // sounds are loaded before loadHorns attaches the listener that plays them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hornselectactivity);

        setupAds();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        new AppHelper(this);

        statusBarView = findViewById(R.id.statusbar1);
        statusBarView.getLayoutParams().height = AppHelper.getStatusBarHeight();

        backButton = findViewById(R.id.hornBack);
        prevButton = findViewById(R.id.prevBtn);
        nextButton = findViewById(R.id.nextBtn);
        selectButton = findViewById(R.id.hornSelectBtn);
        shareButton = findViewById(R.id.shareBtn);
        ringtoneButton = findViewById(R.id.ringtoneBtn);

        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);

        viewPager = findViewById(R.id.mViewPager);

        loadSounds("Horn_sound");
        loadHorns();

        // Skips autoplay for the jump to the stored horn. With smooth scroll set, the jump settles
        // on that page like a normal swipe.
        skipAutoPlay = true;
        viewPager.setCurrentItem(AppHelper.getHornPosition(), true);
    }

    /**
     * Shows a spinner that cannot be cancelled, copies the current sound to shared storage on a
     * background thread, then asks on the main thread whether to apply it.
     */
    class ToneFileTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HornSelectActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            // Uses the page showing when the task runs, not when the popup was tapped.
            currentPath = soundPaths.get(viewPager.getCurrentItem());
            File file = new File(currentPath);
            currentName = file.getName();
            File ringtoneFile;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                ringtoneFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + currentName);
                // Above Q the tone copy also becomes sharedFile, the file a later share result
                // deletes.
                sharedFile = ringtoneFile;
            } else {
                ringtoneFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.HornRingtone/" + currentName);
            }

            // Any old copy with the same name is removed so the copy starts from an empty file.
            if (ringtoneFile.exists()) {
                ringtoneFile.delete();
            }
            // The hidden folder is made on every version, although only the Q-and-below target
            // uses it.
            createRingtoneDir();
            try {
                copyFile(file, ringtoneFile);
            } catch (IOException e) {
                e.printStackTrace();
                return "Tone could not be copied";
            }
            // currentPath is changed from the app's private file to the new copy, because that
            // copy is the one applyTone registers.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                currentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + currentName;
            } else {
                currentPath = Environment.getExternalStorageDirectory() + "/.HornRingtone/" + currentName;
            }
            // A null result means success, and any other value is a message to show.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(final String result) {
            progressDialog.dismiss();
            // A copy that failed is not offered as a tone.
            if (result != null) {
                Toast.makeText(HornSelectActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            // onPostExecute runs on the main thread, so this Handler posts there. The 500 ms delay
            // lets the spinner close before the dialog opens.
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HornSelectActivity.this);
                    builder.setMessage(toneType == 1 ? "Do you want to set as a ringtone?" : "Do you want to set as a notification tone?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Applies the copy made by this task, using whatever toneType holds
                            // when Yes is tapped.
                            File file = new File(currentPath);
                            applyTone(file);
                        }
                    });
                    builder.setNegativeButton("No", null);
                    builder.show();
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareSound();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    checkStoragePermission(requestCode);
                } else {
                    showSettingsDialog(requestCode);
                }
            } else if (requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With storage granted, write-settings access is still needed, and it is
                    // requested under the code that matches the chosen tone type.
                    if (toneType == 1) {
                        if (checkWriteSettings(1)) {
                            new ToneFileTask().execute();
                        }
                    } else {
                        if (checkWriteSettings(2)) {
                            new ToneFileTask().execute();
                        }
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    checkStoragePermission(requestCode);
                } else {
                    showSettingsDialog(requestCode);
                }
            }
        }
    }

}
