/*
 * ContentProvider that tests install under MediaStore's authority through register. query ignores
 * its arguments and returns one row whose DATA column holds the registered path. call turns its
 * argument into a file Uri under EXTRA_STREAM. The remaining operations return null or 0.
 */
package com.evberex.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store as the tests need it: every picture is at one path, and a scan gives
 * the file's own Uri back.
 */
public class Media extends ContentProvider {

    /**
     * Static, because Robolectric creates the provider instance itself; register sets the value
     * that every instance then reads.
     */
    private static String path;

    static void register(final String picture) {
        path = picture;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String order) {
        final MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        // There is always exactly one row, even for a null path, so FileUtils.getPath finds a
        // first row and returns that path, null included.
        cursor.addRow(new Object[] {path});
        return cursor;
    }

    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        final Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("file://" + arg));
        return scanned;
    }

    @Override
    public boolean onCreate() {
        // True reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] args) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
        return 0;
    }
}
