/*
 * Resolves a Uri to a filesystem path: file Uris give their own path, and content Uris are looked
 * up in the content resolver for the first row's DATA column.
 */
package com.evberex.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtils {

    /**
     * A file Uri's path, or a content Uri's path from the media store's data column; null for
     * anything else.
     */
    public static String getPath(final Context context, final Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            final String[] projection = {MediaStore.Images.Media.DATA};
            final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A query may return no cursor; an empty cursor falls through to null, and the finally
            // closes the cursor on every path, including the return.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
