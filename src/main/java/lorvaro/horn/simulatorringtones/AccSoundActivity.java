/*
 * Lists the sound files kept in the app's private SimulatorData/Acc_Sound folder and lets the user
 * play them one at a time, share one, or copy one to public storage and make it the phone
 * ringtone, with a banner ad on the screen. onCreate loads the sorted paths into SoundAdapter,
 * whose row listeners drive one shared MediaPlayer and the fields playingIndex, selectedIndex and
 * clickedIndex. Share and ringtone actions first pass checkStoragePermission (codes 1 and 2), and
 * the ringtone action also passes requestWriteSettings (code 1). When either must ask the system,
 * onRequestPermissionsResult or onActivityResult picks up the same step later. SaveRingtoneTask
 * copies the chosen file to public storage off the main thread, then asks whether to call
 * setAsRingtone, and a chooser result with code 5001 removes the temporary share copy.
 */
package lorvaro.horn.simulatorringtones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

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

public class AccSoundActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Works depth first, emptying each subfolder before its parent, because File.delete() removes
     * a folder only when it is empty. Results of the nested deletes are ignored, so the returned
     * value reports only whether the top path itself was removed; a path that does not exist skips
     * the loop and its delete() returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] childs = fileOrDirectory.listFiles();
            if (childs == null) {
                return true;
            }
            for (int i = 0; i < childs.length; i++) {
                if (childs[i].isDirectory()) {
                    AccSoundActivity.deleteRecursive(childs[i]);
                } else {
                    childs[i].delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Holds adView, which setupAds builds in code and adds here, so the layout only supplies the
     * empty frame.
     */
    private FrameLayout adContainer;
    private com.google.android.gms.ads.admanager.AdManagerAdView adView;

    // Sound Adapter Class

    RecyclerView soundList;
    ImageView backButton, statusBar;
    /**
     * Replaced with a new instance on each loadSounds call, wrapping the list that soundPaths
     * holds at that moment.
     */
    AccSoundActivity.SoundAdapter adapter;

    // ArrayList

    ArrayList<String> soundPaths = new ArrayList<>();
    /**
     * Unsorted listing straight from listFiles(); every index used by the adapter and by
     * clickedIndex refers to the sorted soundPaths instead, so the two arrays need not line up.
     */
    File[] soundFiles;

    // Media Player

    MediaPlayer player;

    // Int values

    int playingIndex = -1;
    /**
     * Row that shows the selection indicator, or -1 for none; it is read from AppHelper in
     * onCreate and written back on each title tap, so it outlives this screen.
     */
    int selectedIndex = -1;
    /**
     * Row whose share or ringtone action is pending. It lives in a field because the action may
     * resume later in onRequestPermissionsResult, onActivityResult or SaveRingtoneTask, after the
     * row's click handler has returned.
     */
    int clickedIndex = -1;

    /**
     * Created in SaveRingtoneTask.onPreExecute and dismissed in its onPostExecute, so it is shared
     * by whichever task ran last.
     */
    ProgressDialog progressDialog;

    /**
     * Makes the given file the default phone ringtone. Callers reach this only after
     * requestWriteSettings() has passed. On API 29 and up it inserts a new MediaStore audio row
     * and streams the file's bytes into it through the content resolver; when the row is refused
     * or cannot be filled, the ringtone stays as it was. Below 29 the row just points at the
     * existing path through DATA.
     */
    private void setAsRingtone(File file) {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // A refused insert leaves uri null; the outer catch below takes any exception from
            // opening or writing the stream, leaving written false so the cleanup branch runs.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ContentResolver myContentResolver = getContentResolver();
            boolean written = false;
            try (OutputStream myOutputStream = myContentResolver.openOutputStream(uri)) {
                // The whole file is loaded into memory in one array, sized by casting
                // file.length() to int.
                byte[] myByteArray = new byte[(int) file.length()];
                try {
                    BufferedInputStream myBuffedInputStream = new BufferedInputStream(new FileInputStream(file));
                    myBuffedInputStream.read(myByteArray, 0, myByteArray.length);
                    myBuffedInputStream.close();
                    myOutputStream.write(myByteArray);
                    myOutputStream.close();
                    myOutputStream.flush();
                    written = true;
                } catch (IOException ex) {
                }
            } catch (Exception e) {
            }
            // A row that was refused or could not be filled is not set as the ringtone.
            if (!written) {
                // Removes the empty row that was inserted but never filled, so no blank audio
                // entry is left behind.
                if (uri != null)
                    myContentResolver.delete(uri, null, null);
                Toast.makeText(this, "Ringtone not set", Toast.LENGTH_SHORT).show();
                return;
            }
            // Changing the default ringtone writes system settings, which is why both branches are
            // reached only after requestWriteSettings succeeds.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, uri);
            Toast toast = Toast.makeText(this, "Ringtone set", Toast.LENGTH_SHORT);
            toast.show();

        } else {
            // Here the row stays a pointer to the public copy made by SaveRingtoneTask.
            // getContentUriForPath picks the audio table that matches the path, and the URI that
            // AppHelper.insertAudio returns becomes the default ringtone.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            contentValues.put(MediaStore.MediaColumns.TITLE, file.getName());
            contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));
            contentValues.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
            contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri insert = AppHelper.insertAudio(this, MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), contentValues);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, insert);
            Toast.makeText(getApplicationContext(), "RingTone set", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the sound at clickedIndex, so the caller must set clickedIndex first. The file is
     * copied to a public location so that another app can read it. Above API 29 the copy goes to
     * the Music folder and is remembered in ringtoneFile, unless a copy was there already, such as
     * the one a ringtone plays. Otherwise it goes to the hidden .sharehorn folder. The remembered
     * file or the folder is removed when the chooser returns with code 5001.
     */
    private void shareSound() {
        // The hidden share folder is needed only on these versions; newer ones copy into Music
        // instead.
        if (Build.VERSION.SDK_INT <= 29) {
            createShareDir();
        }
        File file = new File(soundPaths.get(clickedIndex));
        File file2;
        String fileName = file.getName();
        if (Build.VERSION.SDK_INT > 29) {
            file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + fileName);
            // The exists() test runs before copyFile overwrites anything, so it sees the folder as
            // it was before this call. A file already present is left out of ringtoneFile, and
            // onActivityResult therefore never deletes it.
            ringtoneFile = file2.exists() ? null : file2;
        } else {
            file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".sharehorn" + "/" + fileName);
        }
        try {
            copyFile(file, file2);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("_test", "Exception : " + e.getMessage());
            Toast.makeText(this, "Sound could not be shared", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // The text sent along with the file names the app and points to its store page, built from
        // this package name.
        String shareBody = "Download this sound from " + getResources().getString(R.string.app_name) + ". click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, (shareBody));
        // A plain file URI; onCreate installs an empty StrictMode VM policy, which drops the
        // file-URI exposure check that would otherwise throw when such a URI is sent to another
        // app on API 24 and up.
        Uri uri = Uri.fromFile(new File(file2.getAbsolutePath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Code 5001 routes the chooser's return to the cleanup branch in onActivityResult,
        // whatever the result code.
        startActivityForResult(Intent.createChooser(shareIntent, "Share Sound File"), 5001);
    }

    /**
     * Returns true only when system settings can already be written, or always below API 23.
     * Otherwise it opens the write-settings screen with requestCode and returns false. The work
     * then resumes in onActivityResult, which handles code 1 only.
     */
    private boolean requestWriteSettings(int requestCode) {
        boolean canWrite = false;
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (Settings.System.canWrite(this)) {
            canWrite = true;
        } else {
            MainActivity.interstitialShown = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: data makes the settings screen open on this app's own toggle instead of
            // a list of apps.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, requestCode);
        }
        return canWrite;
    }

    /**
     * Streams file into file2 in 1 KB blocks, creating or truncating file2; its parent folder must
     * already exist. For a 2,500-byte file the loop writes 1024, 1024 and 452 bytes, then read
     * returns -1 and the method returns. The nested finally blocks close the output and then the
     * input on every path, including an IOException, which is passed on to the caller.
     */
    public static void copyFile(File file, File file2) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            OutputStream fileOutputStream = new FileOutputStream(file2);
            try {
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read > 0) {
                        fileOutputStream.write(bArr, 0, read);
                    } else {
                        return;
                    }
                }
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units, which the adaptive
     * banner API expects. For example, 1080 px at density 2.75 gives 392, the width passed below.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));

    }

    /**
     * Reads the app-private folder named by createdType, so only files this app wrote there are
     * listed. When the folder is missing, soundPaths stays empty and no adapter is set, leaving
     * the list blank. The sort compares full paths, which within one folder orders by file name
     * with plain string rules, so "10.mp3" comes before "2.mp3" and capitals before lowercase.
     */
    private void loadSounds(String createdType) {
        File dir = new File(this.getFilesDir() + "/SimulatorData/" + createdType);
        soundPaths.clear();
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            soundFiles = files;
            // A fresh list replaces the cleared one, so the new adapter never shares a list with
            // an earlier adapter.
            soundPaths = new ArrayList<>();
            int i = 0;
            for (File file : files) {
                soundPaths.add(soundFiles[i].getAbsolutePath());
                i = i + 1;
            }
            Collections.sort(soundPaths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            adapter = new AccSoundActivity.SoundAdapter(soundPaths);
            // Tells RecyclerView that item content changes do not resize the list, which saves
            // layout passes on notifyDataSetChanged.
            soundList.setHasFixedSize(true);
            soundList.setAdapter(adapter);
        }
    }

    private void loadBannerAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Two sizes go to the ad view below: the adaptive one from getAdSize and the fixed
        // standard banner.
        AdSize adSize = getAdSize();
        // Set the ad sizes on the ad view.
        adView.setAdSizes(adSize, AdSize.BANNER);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Called from onCreate after setContentView, since findViewById needs the inflated layout. The
     * ads SDK is initialized first, then the view is created, placed in its container and asked to
     * load.
     */
    private void setupAds() {
        MobileAds.initialize(this);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new com.google.android.gms.ads.admanager.AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainer.addView(adView);
        loadBannerAd();
    }

    /**
     * Shown when the user has denied the permission for good. Cancel only closes it: the phone
     * would refuse a new request at once, and the prompt would come back.
     */
    private void showPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required").setCancelable(false).setMessage("This app may not work correcttly without the requested permission. Open the app setting screen to modify app permission").setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Builds a package: URI for this app so the details page opens directly. NEW_TASK
                // lets that screen start in its own task.
                Uri fromParts = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(fromParts);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Returns true when storage write access is already held. Otherwise it requests the permission
     * with requestCode and returns false. The result arrives in onRequestPermissionsResult, where 1
     * means share and 2 means set as ringtone.
     */
    boolean checkStoragePermission(int requestCode) {
        // Only one permission is checked, but it goes through a list so the request call below
        // receives a String array of whatever is missing.
        int checkSelfPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> arrayList = new ArrayList<>();
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!arrayList.isEmpty()) {
            String[] strArr = new String[arrayList.size()];
            arrayList.toArray(strArr);
            // The request is asynchronous: false is returned at once, and the outcome arrives
            // later under the same requestCode.
            ActivityCompat.requestPermissions(this, strArr, requestCode);
            return false;
        }
        return true;
    }

    /**
     * mkdirs() returns false both when the folder already exists and when it cannot be made; the
     * second call is a retry whose result is ignored.
     */
    public void createShareDir() {
        File file = new File(Environment.getExternalStorageDirectory() + "/.sharehorn");
        if (!file.mkdirs()) {
            file.mkdirs();
        }
    }

    /**
     * Takes the extension from the path string and maps it to a type, e.g. "/data/horn.mp3" gives
     * "mp3" and then "audio/mpeg". Null is returned when either step finds nothing.
     */
    public String getMimeType(String str) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str);
        if (fileExtensionFromUrl != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        }
        return null;
    }

    /**
     * Folder that SaveRingtoneTask copies into on API 29 and below.
     */
    public void createRingtoneDir() {
        File file = new File(Environment.getExternalStorageDirectory() + "/.HornRingtone");
        if (!file.mkdirs()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The write-settings screen returns no grant result, so canWrite is checked again; if the
        // user left the toggle off, nothing further happens.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(this)) {
                new AccSoundActivity.SaveRingtoneTask().execute();
            }
        } else if (requestCode == 5001) {
            // Mirrors the two paths in shareSound: newer versions delete only the remembered Music
            // copy, older ones delete the whole hidden share folder.
            if (Build.VERSION.SDK_INT > 29) {
                if (ringtoneFile != null && ringtoneFile.exists())
                ringtoneFile.delete();
            } else {
                deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/.sharehorn"));
            }

        }
    }

    @Override
    public void onBackPressed() {
        // stop sound if it is playing
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Starts SimulatoreActivity explicitly and finishes this one, rather than relying on
        // whatever is below it in the back stack.
        startActivity(new Intent(this, SimulatoreActivity.class));
        finish();
    }

    /**
     * A sound still playing when the screen goes, as on a rotation, stops with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener.
        if (view.getId() == R.id.soundBack) {
            AppHelper.playTickSound();
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.accsoundactivity);
        // An empty VM policy turns off all VM-level StrictMode checks, including the one on
        // exposed file URIs that shareSound depends on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setupAds();
        new AppHelper(this);
        statusBar = findViewById(R.id.statusbar1);
        // Sizes the spacer view to the status bar height, so content below starts clear of it.
        statusBar.getLayoutParams().height = AppHelper.getStatusBarHeight();
        backButton = findViewById(R.id.soundBack);
        backButton.setOnClickListener(this);
        this.soundList = findViewById(R.id.soundRecyclerView);
        this.soundList.setLayoutManager(new LinearLayoutManager(this));


        // Restored before loadSounds so the first bind already shows the indicator on the saved
        // row.
        selectedIndex = AppHelper.getSoundPosition();
        loadSounds("Acc_Sound");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked because each request asks for a single permission.
        if (grantResults != null && grantResults.length > 0) {
            // Code 1 resumes sharing and code 2 resumes the ringtone flow, matching the codes
            // passed by the row buttons.
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareSound();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    checkStoragePermission(1);
                } else {
                    showPermissionDialog(1);
                }
            } else if (requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If write access still has to be granted, the flow moves on to
                    // onActivityResult with code 1, which starts the task itself.
                    if (requestWriteSettings(1)) {
                        new AccSoundActivity.SaveRingtoneTask().execute();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                    checkStoragePermission(2);
                } else {
                    showPermissionDialog(2);
                }
            }
        }
    }

    /**
     * Set in doInBackground, first to the source path and then to the public copy; the Yes button
     * in onPostExecute reads the final value.
     */
    private String ringtonePath;
    private String fileName;
    /**
     * Shared by shareSound, SaveRingtoneTask and onActivityResult; a 5001 result deletes whatever
     * file it names at that moment.
     */
    public File ringtoneFile;
    /**
     * onPreExecute shows a spinner on the main thread, doInBackground copies the file on a worker
     * thread, and onPostExecute runs on the main thread again. A null result means the copy
     * succeeded; any other string is an error message for the user.
     */
    class SaveRingtoneTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String str) {
            // The spinner is closed first, whatever the result.
            progressDialog.dismiss();
            // A copy that failed is not offered as the ringtone.
            if (str != null) {
                Toast.makeText(AccSoundActivity.this, str, Toast.LENGTH_SHORT).show();
                return;
            }
            // The question is shown 500 ms after the spinner closes, on the main thread's handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AccSoundActivity.this);
                    dialogBuilder.setMessage("Do you want to set as a ringtone?");
                    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // By now ringtonePath names the public copy, not the app-private
                            // source.
                            setAsRingtone(new File(ringtonePath));
                        }
                    });
                    dialogBuilder.setNegativeButton("No", null);
                    dialogBuilder.show();
                }
            }, 500);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AccSoundActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... strArr) {
        }

        @Override
        protected String doInBackground(String... strArr) {
            // The .HornRingtone folder is created on every version, though only API 29 and below
            // copy into it.
            createRingtoneDir();
            // Reads clickedIndex, which the row's button set before the task was started.
            ringtonePath = soundPaths.get(clickedIndex);
            File file = new File(ringtonePath);

            File file2;
            fileName = file.getName();
            if (Build.VERSION.SDK_INT > 29) {
                file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + fileName);
                // Remembered here too, so a later 5001 chooser result can delete this copy if
                // ringtoneFile has not been replaced meanwhile.
                ringtoneFile = file2;
            }else {
                file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.HornRingtone/" + fileName);

            }
            try {
                copyFile(file, file2);
            } catch (IOException e) {
                e.printStackTrace();
                return "Ringtone could not be copied";
            }
            // Rebuilds the same path that file2 was given above, for setAsRingtone to read.
            if (Build.VERSION.SDK_INT > 29) {
                ringtonePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" +  fileName;
            }else {
                ringtonePath = Environment.getExternalStorageDirectory() + "/.HornRingtone/" +  fileName;
            }
            return null;
        }
    }


    // Local Adapter Class

    private class SoundAdapter extends RecyclerView.Adapter<AccSoundActivity.SoundAdapter.SoundViewHolder> {

        /**
         * The same list object that soundPaths held when the adapter was built; loadSounds swaps
         * in a new list and a new adapter together.
         */
        ArrayList<String> paths;

        public SoundAdapter(ArrayList<String> arrayList) {
            this.paths = arrayList;
        }

        @Override
        public int getItemCount() {
            return this.paths.size();
        }

        @Override
        public void onBindViewHolder(final SoundViewHolder holder, final int position) {
            // The title is the part before the first dot, e.g. "horn_01.mp3" shows as "horn_01"
            // and "a.b.mp3" as "a".
            String name = new File(paths.get(position)).getName();
            String tokens[] = name.split("\\.");

            name = tokens[0];

            String extension = tokens[1];
            holder.title.setText(name);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the row that is playing stops it and returns. Tapping another row
                    // while one plays stops that sound, then falls through with player null and
                    // starts the new one, so only one sound plays at a time.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        player = null;
                        if (playingIndex == position) {
                            playingIndex = -1;
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    if (player == null) {
                        playingIndex = position;
                        holder.playButton.setImageResource(R.drawable.pause);
                        player = MediaPlayer.create(getActivity(), Uri.parse(paths.get(position)));
                        player.start();
                    }

                    // Completion resets this row's icon, releases the player and clears
                    // playingIndex so a later tap starts a fresh player.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            holder.playButton.setImageResource(R.drawable.play);
                            playingIndex = -1;
                            if (player != null) {
                                player.stop();
                                player.release();
                                player = null;
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // Rebinding every row moves the pause icon and the selected title to match
                    // playingIndex.
                    notifyDataSetChanged();
                }
            });


            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the permission check, so the callback that resumes sharing after
                    // a system prompt knows which row was tapped.
                    clickedIndex = position;
                    // check the write permission

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkStoragePermission(1)) {
                            clickedIndex = position;
                            shareSound();
                        }
                    } else {
                        clickedIndex = position;
                        shareSound();
                    }
                }
            });

            // Ringtone path: storage permission (code 2), then write-settings access (code 1),
            // then SaveRingtoneTask; each step that must ask the system resumes in the matching
            // callback.
            holder.setAsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedIndex = position;
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkStoragePermission(2)) {
                            clickedIndex = position;
                            if (requestWriteSettings(1)) {
                                new AccSoundActivity.SaveRingtoneTask().execute();
                            }
                        }
                    } else {
                        clickedIndex = position;
                        if (requestWriteSettings(1)) {
                            new AccSoundActivity.SaveRingtoneTask().execute();
                        }
                    }
                }
            });

            // Behaves like the play button, but also records the row as selected, both here and
            // through AppHelper, so the indicator moves and is restored the next time the screen
            // opens.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        player = null;
                        if (playingIndex == position) {
                            playingIndex = -1;
                            Handler handler = new Handler();
                            // Refreshes the rows 150 ms later instead of at once.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 150);
                            return;
                        }
                    }
                    if (player == null) {
                        playingIndex = position;
                        selectedIndex = position;
                        AppHelper.setSoundPosition(position);
                        holder.playButton.setImageResource(R.drawable.pause);
                        player = MediaPlayer.create(getActivity(), Uri.parse(paths.get(position)));
                        player.start();
                    }

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            holder.playButton.setImageResource(R.drawable.play);
                            playingIndex = -1;
                            if (player != null) {
                                player.stop();
                                player.release();
                                player = null;
                            }
                            notifyDataSetChanged();
                        }
                    });

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 150);

                }
            });


            // Binding reads the shared state each time, so the play icon and selected title follow
            // playingIndex rather than whatever a recycled holder last showed.
            if (playingIndex == position) {
                holder.playButton.setImageResource(R.drawable.pause);
                holder.title.setSelected(true);
            } else {
                holder.playButton.setImageResource(R.drawable.play);
                holder.title.setSelected(false);
            }

            // The indicator shows only on the row matching selectedIndex; every other row hides it
            // and frees its space with GONE.
            if (selectedIndex == position) {
                holder.selectionIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectionIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The parent is passed so layout params resolve, while attach is false because
            // RecyclerView attaches the view itself.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.soundadapteritem, viewGroup, false);
            return new SoundViewHolder(inflate);
        }

        /**
         * Caches the row's views once at creation so onBindViewHolder does not look them up on
         * every bind.
         */
        public class SoundViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView playButton;
            ImageView selectionIndicator;
            ImageView shareButton, setAsButton;

            public SoundViewHolder(View view) {
                super(view);
                this.title = view.findViewById(R.id.soundName);
                this.playButton = view.findViewById(R.id.playBtn);
                this.selectionIndicator = view.findViewById(R.id.sound_selectionIV);
                this.shareButton = view.findViewById(R.id.shareIV);
                this.setAsButton = view.findViewById(R.id.setasIV);

            }
        }

        /**
         * Gives the listeners the outer activity as the Context for MediaPlayer.create.
         */
        final AccSoundActivity getActivity() {
            return AccSoundActivity.this;
        }
    }
}
