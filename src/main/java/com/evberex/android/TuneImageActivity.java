/*
 * Shows the picture whose path comes in the "file" extra, decoded at full size in onCreate; a file
 * that cannot be decoded leaves a null bitmap.
 */
package com.evberex.android;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class TuneImageActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tune_image);
        final ImageView image = findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file")));
    }
}
