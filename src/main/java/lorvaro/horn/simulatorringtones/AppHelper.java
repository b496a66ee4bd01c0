/*
 * Holds app-wide state in static fields: a Context with its SharedPreferences and one shared
 * editor, four MediaPlayer slots for short sound clips and a looping idle sound, and a Camera
 * handle for the torch on older Android versions. A new AppHelper(context) must run before any
 * static member that touches prefs, prefsEditor or context, since those fields start null. The
 * preference setters each put one key and commit, and each getter reads the same key with a fixed
 * default. The sound methods load mp3 files from the app's SimulatorData/Sound folder. The
 * remaining helpers read bitmaps from content uris, rotate them by EXIF orientation, look up media
 * store rows, measure the status bar and switch the torch.
 */
package lorvaro.horn.simulatorringtones;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class AppHelper {
    /**
     * Every constructor call replaces this, so all static methods use the context passed to the
     * most recent new AppHelper.
     */
    public static Context context;
    static SharedPreferences prefs;
    /**
     * One editor is shared by all setters; commit writes synchronously, so a value is stored by
     * the time the setter returns.
     */
    static SharedPreferences.Editor prefsEditor;
    /**
     * A slot is null when no sound of that kind is held; the tick, start and stop-idle players
     * null their slot when their clip ends, while the idle player loops until stopIdleSound
     * releases it.
     */
    static MediaPlayer tickPlayer, startPlayer, idlePlayer, stopIdlePlayer;
    /**
     * Used only below Android M: turnOnTorch opens it, and turnOffTorch releases and clears it.
     */
    private static Camera camera;

    public AppHelper(Context _context) {
        AppHelper.context = _context;
        // The preferences file is named after the app_name string, so renaming that resource
        // points every getter at an empty file.
        prefs = AppHelper.context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static void setLaterCount(int _later_count) {
        prefsEditor.putInt("setLaterCount", _later_count);
        prefsEditor.commit();
    }

    public static void setSoundPosition(int _position) {
        prefsEditor.putInt("setSoundPosition", _position);
        prefsEditor.commit();
    }

    public static void setSteeringPosition(int _position) {
        prefsEditor.putInt("setSteeringPosition", _position);
        prefsEditor.commit();
    }

    public static void setUserPath(boolean userPath) {
        prefsEditor.putBoolean("setUserPath", userPath);
        prefsEditor.commit();
    }

    public static void setFirstTimeRateUs(boolean firstTimeRateUs) {
        prefsEditor.putBoolean("set_FirstTimeRateUs", firstTimeRateUs);
        prefsEditor.commit();
    }

    public static void setRateUsFinish(boolean rateUsFinish) {
        prefsEditor.putBoolean("set_RateUsFinish", rateUsFinish);
        prefsEditor.commit();

    }

    public static void setBgPosition(int _position) {
        // The stored key differs from the method name here and in setPedalPosition; each getter
        // must use the identical key string to read back what was saved.
        prefsEditor.putInt("setbgPosition", _position);
        prefsEditor.commit();
    }

    public static void setPedalPosition(int _position) {
        prefsEditor.putInt("setbreakPosition", _position);
        prefsEditor.commit();
    }

    public static void playIdleSound() {

        // A playing idle sound is stopped and released first, so the new player restarts the clip
        // from the beginning; a new player is created only when the slot is null after this step.
        if (idlePlayer != null && idlePlayer.isPlaying()) {
            idlePlayer.stop();
            idlePlayer.release();
            idlePlayer = null;
        }
        if (idlePlayer == null) {
            File mp3_file = new File(context.getFilesDir() + "/SimulatorData/Sound/Car_Idling_sound.mp3");
            idlePlayer = MediaPlayer.create(context, Uri.parse(mp3_file.getAbsolutePath()));
            idlePlayer.start();

            // Looping keeps the idle sound running until stopIdleSound stops and releases it.
            idlePlayer.setLooping(true);

        }
    }

    public static void playStopIdleSound() {
        if (stopIdlePlayer != null && stopIdlePlayer.isPlaying()) {
            stopIdlePlayer.stop();
            stopIdlePlayer.release();
            stopIdlePlayer = null;
        }
        if (stopIdlePlayer == null) {
            File mp3_file = new File(context.getFilesDir() + "/SimulatorData/Sound/stop_car_idaling.mp3");
            stopIdlePlayer = MediaPlayer.create(context, Uri.parse(mp3_file.getAbsolutePath()));
            stopIdlePlayer.start();
            // When the clip ends the listener frees the player and nulls the slot, so the next
            // call builds a fresh player.
            stopIdlePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopIdlePlayer.stop();
                    stopIdlePlayer.release();
                    stopIdlePlayer = null;
                }
            });
        }
    }

    public static void stopIdleSound() {
        if (idlePlayer != null && idlePlayer.isPlaying()) {
            idlePlayer.stop();
            idlePlayer.release();
            idlePlayer = null;
        }
    }

    public static int randomRatingChance() {
        // nextInt(36) yields 0 to 35, so the result lies from 15 to 50 inclusive: a draw of 0
        // gives 15 and a draw of 35 gives 50.
        return new Random().nextInt(36) + 15;
    }

    public static void playStartSound() {
        if (startPlayer != null && startPlayer.isPlaying()) {
            startPlayer.stop();
            startPlayer.release();
            startPlayer = null;
        }
        if (startPlayer == null) {
            File mp3_file = new File(context.getFilesDir() + "/SimulatorData/Sound/start_sound.mp3");
            startPlayer = MediaPlayer.create(context, Uri.parse(mp3_file.getAbsolutePath()));
            startPlayer.start();
            startPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startPlayer.stop();
                    startPlayer.release();
                    startPlayer = null;
                }
            });
        }
    }

    public static void stopStartSound() {
        if (startPlayer != null && startPlayer.isPlaying()) {
            startPlayer.stop();
            startPlayer.release();
            startPlayer = null;
        }
    }

    public static void playTickSound() {
        // A tick that is still playing is cut off and a new one started, so each tap is heard from
        // its start.
        if (tickPlayer != null && tickPlayer.isPlaying()) {
            tickPlayer.stop();
            tickPlayer.release();
            tickPlayer = null;
        }
        if (tickPlayer == null) {
            File mp3_file = new File(context.getFilesDir() + "/SimulatorData/Sound/Tick.mp3");
            tickPlayer = MediaPlayer.create(context, Uri.parse(mp3_file.getAbsolutePath()));
            tickPlayer.start();
            tickPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tickPlayer.stop();
                    tickPlayer.release();
                    tickPlayer = null;
                }
            });
        }
    }

    /**
     * Decodes with the caller's options; the result is null when the stream can't be decoded, and
     * with inJustDecodeBounds set only the size fields of options are filled.
     */
    public static Bitmap decodeBitmapStream(ContentResolver cr, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = cr.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        return bitmap;
    }

    public static String getCamGalPath() {
        // Returns the path saved by setCamGalPath, or the fixed fallback literal when none has
        // been saved.
        return prefs.getString("setCamGalPath", "abc");
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        // Get the file path from the Uri
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads the MediaStore DATA column of the first row. Returns null when the query yields no
        // cursor, no row or no such column.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst() && columnIndex >= 0)
                filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    // will get data from preferences
    public static int getHornPosition() {
        return prefs.getInt("setHornPosition", 0);
    }

    public static int getLaterCount() {
        return prefs.getInt("setLaterCount", 0);
    }

    public static int getSoundPosition() {
        return prefs.getInt("setSoundPosition", 0);
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it isn't found, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getSteeringPosition() {
        return prefs.getInt("setSteeringPosition", 0);
    }

    public static Boolean getUserPath() {
        return prefs.getBoolean("setUserPath", false);
    }

    public static boolean getFirstTimeRateUs() {

        return prefs.getBoolean("set_FirstTimeRateUs", false);
    }

    public static boolean getRateUsFinish() {

        return prefs.getBoolean("set_RateUsFinish", false);
    }

    public static int getBgPosition() {
        return prefs.getInt("setbgPosition", 0);
    }

    public static int getPedalPosition() {
        return prefs.getInt("setbreakPosition", 0);
    }

    public static void turnOffTorch(Context mcontext) {
        // From Android M the torch is switched through CameraManager on the first camera id, with
        // no camera object held; below M the Camera opened by turnOnTorch is released instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                CameraManager mCameraManager = (CameraManager) mcontext.getSystemService(Context.CAMERA_SERVICE);
                mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[0], false);

            } catch (Exception e) {
                // Any exception is printed and swallowed, so callers get no signal when the torch
                // state didn't change.
                e.printStackTrace();
            }
        } else {
            // Nothing to release when turnOnTorch never opened a camera or turnOffTorch already
            // cleared it.
            if (camera == null) {
                return;
            }
            try {
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void turnOnTorch(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[0], true);

            }
            else {
                Camera.Parameters param;
                // The opened camera stays in the static field with torch flash mode and a preview
                // on an off-screen SurfaceTexture until turnOffTorch stops and releases it.
                camera = Camera.open();
                param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {

        Matrix matrix = new Matrix();

        // createBitmap sizes the result to the rotated bounds with filtering on, so a 4000x3000
        // source turned by 90 or 270 degrees comes back as 4000 tall and 3000 wide.
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    public static Bitmap fixImageOrientation(Context _context, Bitmap bitmap, Uri _uri) throws IOException {
        ExifInterface ei;
        // above API 23 read the EXIF data from the stream, else from the file the uri stands for
        try (InputStream input = _context.getContentResolver().openInputStream(_uri)) {
            if (Build.VERSION.SDK_INT > 23)
                ei = new ExifInterface(input);
            else
                ei = new ExifInterface(getFilePathFromUri(_context, _uri));
        }

        // A missing tag reads as normal; flipped and transposed orientations also fall to the
        // default branch, so in those cases the bitmap is returned as given.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:

                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:

                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /**
     * Inserts the audio row. Where the file's path has a row already, from an earlier set, the
     * media store refuses the insert and that row's uri is returned instead.
     */
    public static Uri insertAudio(Context context, Uri uri, ContentValues values) {
        Uri row = context.getContentResolver().insert(uri, values);
        if (row == null) {
            // Looks up the existing row by the DATA path in values; the first match's _ID is
            // appended to uri, and when nothing matches, null is returned.
            String[] path = {values.getAsString(MediaStore.MediaColumns.DATA)};
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", path, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    row = ContentUris.withAppendedId(uri, cursor.getLong(0));
                cursor.close();
            }
        }
        return row;
    }

    public static void setCamGalPath(String path) {
        prefsEditor.putString("setCamGalPath", path);
        prefsEditor.commit();
    }

    public static void setHornPosition(int _position) {
        prefsEditor.putInt("setHornPosition", _position);
        prefsEditor.commit();
    }
}
