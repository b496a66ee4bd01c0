/*
 * Serves the media provider for the tests. Inserts are kept in memory and numbered from 1 by
 * position, file reads and writes go to a cache file named after that id, and query and getType
 * find the row by the same id. Phone.setUp registers a fresh instance for each test.
 */
package lorvaro.horn.simulatorringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media provider for the tests: it takes inserts with a file path, as the phone's
 * does for this app's target, keeps each row's bytes in a file, and answers queries by id.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Row n has id n, because rows are only ever appended and never removed.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /** A phone whose media store has no room: it refuses every new row. */
    static boolean full;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (full) {
            return null;
        }
        // The values are copied, so later changes to the caller's ContentValues leave the stored
        // row alone. For example, the first insert returns uri/1 and the second returns uri/2.
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    private ContentValues row(Uri uri) throws FileNotFoundException {
        long id;
        try {
            // A URI whose last segment is not a number counts as id 0, which is treated as
            // missing.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < 1 || id > rows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return rows.get((int) id - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Called only to reject an unknown id with FileNotFoundException before any file is
        // opened.
        row(uri);
        File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
        // Mode "w" becomes "rwt", so writing a row again truncates its old bytes. MODE_CREATE lets
        // the first write create the file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode.equals("w") ? "rwt" : mode)
                | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        try {
            ContentValues row = row(uri);
            // Only the projected columns are returned, in projection order, and a column the row
            // lacks comes back null.
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        } catch (FileNotFoundException e) {
            // No such row: the cursor stays empty.
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
