/*
 * Lets the user choose a background, either one of the bundled thumbnails in a grid or a photo of
 * their own. A grid tap stores the index through AppHelper and turns the user-photo flag off. The
 * pick button checks write-storage permission on API 23 and up, then opens a dialog offering
 * camera or gallery. Both sources return through onActivityResult, which turns the image into a
 * bitmap, passes it to CropActivity through its static pendingBitmap and waits for request 3. When
 * cropping returns OK, the cropped bitmap is written as one JPEG in a PickImage folder, AppHelper
 * is pointed at that path with index -1, and the screen returns to SimulatoreActivity.
 */
package lorvaro.horn.simulatorringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackgroundSelectActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView statusBar, backButton, pickButton;
    ArrayList<String> paths = new ArrayList<>();
    File[] thumbFiles;
    GridView gridView;
    BackgroundThumbAdapter adapter;
    /**
     * Marked grid position, seeded from AppHelper in onCreate. After a user photo is saved the
     * stored index is -1, which matches no cell, so no thumbnail is marked.
     */
    int selectedIndex = 0;
    /**
     * Must still hold the value set at camera launch when result 2 arrives, because that branch
     * rebuilds the temp file name from it. It is kept in the saved state, so it survives the screen
     * being recreated while the camera is in front.
     */
    public String timestamp = "123";
    private AdManagerAdView adView;
    private FrameLayout adContainer;


    /**
     * Request codes tie each source to its branch in onActivityResult: gallery is 1, camera is 2.
     * setCancelable(false) means only the close button or a choice dismisses the dialog.
     */
    private void showImageSourceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.camera_gallerydialog_layout);
        ImageView close = dialog.findViewById(R.id.camcloseBtn);
        ImageView camera = dialog.findViewById(R.id.cameraBtn);
        ImageView gallery = dialog.findViewById(R.id.galleryBtn);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppHelper.playTickSound();
                timestamp = String.valueOf(System.currentTimeMillis());
                // The empty file is created in the public Pictures folder before the camera
                // starts, so there is a file for FileProvider to map. A createNewFile failure is
                // only printed, and the camera is launched anyway.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + timestamp + ".jpg");
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority is the package name plus ".provider". getUriForFile throws if no
                // provider with that authority covers this path.
                Uri tempuri = FileProvider.getUriForFile(BackgroundSelectActivity.this, getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
                // Read access to the uri is granted to whichever app handles the capture intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 2);
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppHelper.playTickSound();


                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker returns a content uri in the result's data, which case 1 reads.
                startActivityForResult(intent, 1);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.playTickSound();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Always writes to the fixed name camgal.jpeg inside the given folder at JPEG quality 90,
     * replacing any earlier file. The three AppHelper updates run only after the stream has closed
     * without an exception. On failure the stack trace is printed and AppHelper keeps its previous
     * background.
     */
    private void saveBitmap(File file, Bitmap croppedImage) {

        File imageFile;
        Log.e("Tag", "Bitmpa " + croppedImage);
        imageFile = new File(file, "camgal" + ".jpeg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            // The finally block closes the stream even when compress or flush throws.
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.e("Tag", "Path " + file + "/camgal.jpeg");
            AppHelper.setCamGalPath(file + "/camgal" + ".jpeg");
            AppHelper.setUserPath(true);
            // -1 means no bundled thumbnail is selected while the user photo is in use.
            AppHelper.setBgPosition(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp, truncated: 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void loadThumbs(String tag) {

        // onCreate passes "Thumb", so this is <filesDir>/SimulatorData/Background/Thumb. If it is
        // missing, no adapter is created.
        File folder = new File(getFilesDir() + "/SimulatorData/Background/" + tag);
        if (folder.isDirectory()) {
            thumbFiles = folder.listFiles();
            paths = new ArrayList<>();
            for (int i = 0; i < thumbFiles.length; i++) {

                paths.add(thumbFiles[i].getAbsolutePath());
            }
            // Lexicographic sort on full paths, which keeps a stored index pointing at the same
            // file across launches, since listFiles has no fixed order.
            Collections.sort(paths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
            adapter = new BackgroundThumbAdapter(paths);
            gridView.setAdapter(adapter);
        }
    }

    private void loadAd() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdSize adSize = computeAdSize();
        adView.setAdSizes(adSize, AdSize.BANNER);
        adView.loadAd(adRequest);

    }

    private void setupAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getString(R.string.ad_manager_banner));
        adContainer.addView(adView);
        loadAd();
    }

    /**
     * Cancel only closes the dialog: the phone would refuse a new request at once, and the dialog
     * would come back.
     */
    private void showPermissionDeniedDialog(final int con) {
        // Opens this app's own details page in system settings; FLAG_ACTIVITY_NEW_TASK starts it
        // as a separate task.
        new AlertDialog.Builder(this).setTitle("Permission Required").setCancelable(false).setMessage("This app may not work correcttly without the requested permission. Open the app setting screen to modify app permission").setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                Intent i = new Intent();

                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }).setNegativeButton("Cancel", null).create().show();

    }

    /**
     * Returns true only when write permission is already held. Otherwise it starts the system
     * request with code con and returns false, and the flow continues in
     * onRequestPermissionsResult. Example: on the first tap the method returns false, and if the
     * user grants, the handler opens the source dialog.
     */
    boolean checkStoragePermission(int con) {

        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<String>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) permissions
                .add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions
                    .size()]), con);
        } else {

            return true;


        }
        return false;
    }

    /**
     * Deletes only the entries directly inside parentDir. File.delete returns false for a
     * non-empty subfolder, which then stays.
     */
    public void deleteDirectoryContents(File parentDir) {

        if (parentDir.isDirectory()) {

            String children[] = parentDir.list();

            for (int i = 0; i < children.length; i++) {

                new File(parentDir, children[i]).delete();

            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Branches that end in return skip the "Invalid image" toast at the bottom. Only a break
        // reaches it.
        switch (requestCode) {

            case 1:
                // With no data nothing was picked, so the method returns without a toast.
                if (data == null) {

                    return;
                }
                Uri selectedImageUri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        bitmap = AppHelper.decodeBitmapStream(this.getContentResolver(), selectedImageUri, options);
                    } catch (Exception e1) {
                        bitmap = null;
                    }
                }
                // Orientation is corrected only when AppHelper can map the uri to a file path;
                // otherwise the bitmap is used as decoded.
                if (AppHelper.getFilePathFromUri(this, selectedImageUri) != null) {
                    try {
                        bitmap = AppHelper.fixImageOrientation(this, bitmap, selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (bitmap != null) {
                    // The bitmap goes to CropActivity through a static field, not the Intent. The
                    // copy is mutable, and request 3 brings the crop result back here.
                    CropActivity.pendingBitmap = bitmap.copy(bitmap.getConfig(), true);
                    Intent intent = new Intent(this, CropActivity.class);
                    startActivityForResult(intent, 3);
                    return;
                }
                break;
            case 2:
                // resultCode is not checked here either. If the capture was cancelled the temp
                // file is empty, decoding fails, and the catch turns that into the "Invalid image"
                // toast, as it does a photo too large to decode and copy.
                try {
                    File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp" + timestamp + ".jpg");
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // ImageRotator adjusts the bitmap using the captured file itself, so the file
                    // must still exist at this point.
                    bitmap = ImageRotator.correctOrientation(imageFile, bitmap);
                    CropActivity.pendingBitmap = bitmap.copy(bitmap.getConfig(), true);
                    // The temp file is deleted only after the copy succeeds. An exception before
                    // this leaves it in Pictures.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Intent intent = new Intent(this, CropActivity.class);
                    startActivityForResult(intent, 3);
                    return;
                } catch (Exception | OutOfMemoryError e) {
                    // Reaches the "Invalid image" toast.
                    break;
                }
            case 3:

                if (resultCode == Activity.RESULT_OK) {
                    if (CropActivity.croppedBitmap != null) {

                        String rootPath = getFilesDir().getAbsolutePath();
                        // The folder is emptied first and created if missing, so it holds only the
                        // new camgal.jpeg.
                        File path = new File(rootPath + "/" + "PickImage");
                        if (path.exists()) {
                            deleteDirectoryContents(path);
                        }
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        saveBitmap(path, CropActivity.croppedBitmap);
                        // Redraws the grid, then leaves for SimulatoreActivity.
                        adapter.notifyDataSetChanged();
                        onBackPressed();

                    }
                } else {

                    // A cancelled crop is only logged and shows no toast; the current background
                    // is unchanged.
                    Log.e("Tag", "Result Cancel");

                }
                return;
            default:
                return;
        }

        // Reached from case 1 when no bitmap could be decoded, or from case 2 on any exception.
        Toast.makeText(this, "Invalid image", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, SimulatoreActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bgBack:
                AppHelper.playTickSound();
                onBackPressed();
                break;
            case R.id.bgPick:
                AppHelper.playTickSound();
                // Below API 23 permissions are granted at install, so the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkStoragePermission(1)) {
                        showImageSourceDialog();
                    }
                } else {
                    showImageSourceDialog();
                }

                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture name if the screen was recreated while the camera was open;
        // otherwise the default stays.
        if (savedInstanceState != null) {
            timestamp = savedInstanceState.getString("timestamp", timestamp);
        }

        setContentView(R.layout.backgroundselectactivity);
        // Installs a VmPolicy built with no detections enabled, replacing any VM policy set before
        // for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setupAds();
        new AppHelper(this);

        selectedIndex = AppHelper.getBgPosition();
        statusBar = findViewById(R.id.statusbar1);
        statusBar.getLayoutParams().height = AppHelper.getStatusBarHeight();
        backButton = findViewById(R.id.bgBack);
        pickButton = findViewById(R.id.bgPick);
        backButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        gridView = findViewById(R.id.bgRecyclerView);
        loadThumbs("Thumb");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("timestamp", timestamp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, as when the request is interrupted, is ignored.
        if ((grantResults != null) && (grantResults.length > 0)) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showImageSourceDialog();
                } else {

                    // true means the user denied but can still be asked, so a toast is shown and
                    // the request repeated. false after a denial means the system refuses new
                    // requests at once, so the settings dialog is shown instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                        checkStoragePermission(1);
                    } else {
                        showPermissionDeniedDialog(1);
                    }

                }
            }
        }
    }

    class BackgroundThumbAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        ArrayList<String> items;
        View view;

        public BackgroundThumbAdapter(ArrayList<String> items) {
            this.items = items;
            inflater = (LayoutInflater) AppHelper.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BackgroundThumbHolder holder = new BackgroundThumbHolder();
            view = inflater.inflate(R.layout.bgthumb_item, null);
            holder.thumbView = view.findViewById(R.id.bgdisplay);
            holder.layoutView = view.findViewById(R.id.bglayout);
            holder.selectionView = view.findViewById(R.id.bgselectionImg);
            Glide.with(BackgroundSelectActivity.this).load(items.get(position)).into(holder.thumbView);
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching the user-path flag off makes the bundled background at this index
                    // the active one, replacing any saved photo choice.
                    selectedIndex = position;
                    AppHelper.setBgPosition(selectedIndex);
                    AppHelper.setUserPath(false);
                    notifyDataSetChanged();
                }
            });
            if (selectedIndex == position) {
                holder.selectionView.setImageResource(R.drawable.bgselect_press);
            } else {
                holder.selectionView.setImageResource(R.drawable.bgselect_unpress);
            }


            return view;
        }

        public class BackgroundThumbHolder {
            ImageView thumbView, selectionView;
            RelativeLayout layoutView;
        }
    }
}
