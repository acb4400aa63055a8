/*
 * Checks how MainActivity routes camera and gallery results to DecorateActivity, and that it
 * prefetches costumes from the shop. Each test starts a fresh activity after clearing Picasso's
 * memory cache. pick clicks a button and checks the action of the intent it starts. decorate
 * checks that the next started intent targets DecorateActivity.
 */
package com.evberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evberex.android.service.Service;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;

import java.util.Arrays;
import java.util.Collections;

import org.jdeferred.Promise;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithShop {

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // Pictures cached by earlier tests would not be asked for again.
        PicassoUtils.clearCache(Picasso.with(RuntimeEnvironment.getApplication()));
        activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
    }

    private Intent pick(final int button, final String action) {
        activity.findViewById(button).performClick();
        // Taking the started intent consumes it, so decorate later sees the one started by the
        // result.
        final Intent intent = shadow.getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private Intent decorate() {
        final Intent intent = shadow.getNextStartedActivity();
        assertEquals(DecorateActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void cameraPhotoOpensDecorateWithItsPath() {
        // Installs the fake media store under MediaStore's authority with no picture path.
        Media.register(null);
        final Intent camera = pick(R.id.camera, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera result carries no data; MainActivity takes the file from photoFile instead.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        final Intent decorate = decorate();
        assertTrue(decorate.getBooleanExtra("from_camera", false));
        // file_uri must hold the path of the very file handed to the camera as EXTRA_OUTPUT.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), decorate.getStringExtra("file_uri"));
    }

    @Test
    public void galleryPickOpensDecorateWithItsUri() {
        final Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked content Uri must reach DecorateActivity unchanged, read back as a Parcelable.
        shadow.receiveResult(pick(R.id.gallery, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
        final Intent decorate = decorate();
        assertFalse(decorate.getBooleanExtra("from_camera", true));
        assertEquals(picked, decorate.getParcelableExtra("file_uri"));
    }

    @Test
    public void cancelledPickStaysOnTheScreen() {
        // A cancelled result returns before any intent is built, so nothing is started and the
        // activity is not finishing.
        shadow.receiveResult(pick(R.id.gallery, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void prefetchAsksTheShopForEveryCostume() {
        // Every name from both lists, a, b and c, must be requested under the shop's large-picture
        // path.
        until(() -> shop.asked.containsAll(Arrays.asList("/evberex/backend/large/a.png",
                "/evberex/backend/large/b.png", "/evberex/backend/large/c.png")));
    }

    @Test
    public void prefetchKeepsTheOrderOfTheNames() {
        // One promise per name in input order: b.png is in the shop and resolves, none.png is not
        // and rejects, and an empty list gives an empty array.
        final Promise[] promises = Service.prefetch(activity, Arrays.asList("b.png", "none.png"));
        until(() -> !promises[0].isPending() && !promises[1].isPending());
        assertTrue(promises[0].isResolved());
        assertTrue(promises[1].isRejected());
        assertEquals(0, Service.prefetch(activity, Collections.<String>emptyList()).length);
    }
}
