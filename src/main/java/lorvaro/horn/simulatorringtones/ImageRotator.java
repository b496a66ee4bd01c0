/*
 * Turns a bitmap upright by the EXIF orientation of the file it came from and returns a mutable
 * ARGB_8888 copy, or null when that file's EXIF data can't be read.
 */
package lorvaro.horn.simulatorringtones;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ImageRotator {
    /**
     * Static fields, so the size of the last bitmap handled stays visible to other code.
     */
    static int width, height;

    public static Bitmap correctOrientation(File photoPath, Bitmap bitmap) {
        int rotation = 0;
        try {
            ExifInterface ei = new ExifInterface(photoPath.getAbsolutePath());

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                rotation = 1;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }

            Matrix matrix = new Matrix();
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Normal maps to 1 and undefined keeps 0, so this test skips both and only 90, 180 and
            // 270 rotate; flipped orientations are left unrotated too.
            if (rotation > 1) {
                matrix.preRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
            // The copy is made whether or not a rotation happened, so callers get a mutable
            // ARGB_8888 bitmap in either case.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            return null;
        }
    }
}
