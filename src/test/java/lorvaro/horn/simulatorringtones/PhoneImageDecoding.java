/*
 * Replaces MediaStore.Images.Media.getBitmap with code that decodes the real bytes behind a
 * content URI, so tests that enable it through @Config see a photo's true size, and see null for
 * data that is not an image.
 */
package lorvaro.horn.simulatorringtones;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * MediaStore.Images.Media.getBitmap as the phone runs it, decoding the image that the content
 * resolver gives, in place of Robolectric's stand-in that always answers a 100x100 bitmap.
 */
@Implements(MediaStore.Images.Media.class)
public class PhoneImageDecoding {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed on every path. BitmapFactory returns null rather than throwing for
        // bytes it cannot decode.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
