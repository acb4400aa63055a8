/*
 * Starts TuneImageActivity with a "file" extra naming a 60×40 PNG in the cache folder. It checks
 * that the image view shows a bitmap of exactly that size, so the file is decoded without scaling.
 */
package com.evberex.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TuneImageActivityTest {

    @Test
    public void showsThePictureOfTheFileExtra() throws IOException {
        // Only WithShop's static picture writer is used; this class does not extend WithShop, so
        // no shop runs.
        final File file = WithShop.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 60, 40);
        final TuneImageActivity activity = Robolectric.buildActivity(TuneImageActivity.class,
                new Intent().putExtra("file", file.getPath())).setup().get();
        final Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }
}
