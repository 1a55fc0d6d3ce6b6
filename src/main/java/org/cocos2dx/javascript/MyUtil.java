/*
 * Turns a picture Uri into a filesystem path. A file: Uri gives its path directly; any other Uri
 * is asked through the content resolver for its DATA column.
 */
package org.cocos2dx.javascript;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MyUtil {

    /**
     * The file path behind a file: Uri, or behind a content: Uri of MediaStore (its DATA column);
     * null where there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri needs no query, because its path part is already the file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and a provider without the DATA column makes
            // getColumnIndexOrThrow throw. In both cases the finally block still closes the
            // cursor.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
