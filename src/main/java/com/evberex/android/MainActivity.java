/*
 * Home screen that sends a chosen photo on to decoration. On creation it requests the bras and
 * panties lists from Service, and each list that resolves goes through the shared prefetch
 * callback. The camera and gallery buttons each start an activity for a result. onActivityResult
 * forwards a successful result to DecorateActivity with a "from_camera" flag and a "file_uri"
 * extra. That extra is a path String for the camera and the returned Uri for the gallery.
 * photoFile builds the same path every time, so the capture and its result refer to one file.
 */
package com.evberex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.evberex.android.model.Costumes;
import com.evberex.android.service.Service;

import java.io.File;

import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.android.AndroidDoneCallback;
import org.jdeferred.android.AndroidExecutionScope;

public class MainActivity extends Activity {

    /**
     * The request codes tell the two results apart; onActivityResult compares only REQUEST_CAMERA,
     * so any other code takes the gallery branch.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Warms Picasso's cache with each costume of a list.
     */
    private final AndroidDoneCallback<Costumes> prefetch = new AndroidDoneCallback<Costumes>() {
        @Override
        public AndroidExecutionScope getExecutionScope() {
            // Runs onDone on the main thread, where the prefetch is started.
            return AndroidExecutionScope.UI;
        }

        @Override
        public void onDone(final Costumes costumes) {
            Service.prefetch(MainActivity.this, costumes.getUrls());
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One manager serves both promises; each done callback is attached separately, so one list
        // failing does not stop the other's prefetch.
        final AndroidDeferredManager dm = new AndroidDeferredManager();
        dm.when(Service.bras()).done(prefetch);
        dm.when(Service.panties()).done(prefetch);
    }

    public void onClickCamera(final View view) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo into this file, so the camera branch of
        // onActivityResult reads the file and never the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile()));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onClickGallery(final View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick keeps this screen and starts nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        final Intent intent = new Intent(this, DecorateActivity.class);
        // DecorateActivity reads file_uri as a String path when this is true and as a Uri
        // otherwise.
        intent.putExtra("from_camera", requestCode == REQUEST_CAMERA);
        if (requestCode == REQUEST_CAMERA) {
            intent.putExtra("file_uri", photoFile().getAbsolutePath());
        } else {
            // The gallery result carries the picked content Uri as its data; it is forwarded
            // unchanged.
            intent.putExtra("file_uri", data.getData());
        }
        startActivity(intent);
    }

    /**
     * Where the camera writes the photo: a shared folder, which the media store can scan where
     * Android turns a file Uri into a content Uri. The same name each time, so it survives a new
     * instance.
     */
    private File photoFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.jpg");
    }
}
