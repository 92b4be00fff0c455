/*
 * Maps a URI to a file system path by scheme: file URIs carry the path themselves, content URIs
 * are looked up through the ContentResolver, and any other scheme, such as http, gives null.
 */
package com.peltatec.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {
    /**
     * Returns the file path behind a file URI, or the path a content provider stores in the media
     * data column. Null when the provider keeps no such path.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row's single projected column is read; the cursor is closed
                // either way.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
