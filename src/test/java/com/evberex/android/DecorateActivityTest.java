/*
 * Drives DecorateActivity under Robolectric against the shop that WithShop runs. Each test first
 * calls start, directly or through startWithCameraPhoto, to fill the activity and view fields, and
 * waits until the photo is shown. The tests then work the costume lists, the step buttons and
 * their long press, drag and drop, photo rotation, and the continue button. That button saves a
 * PNG and opens TuneImageActivity. touch and tap send raw events through dispatchTouchEvent, so
 * touch listeners see each press and release.
 */
package com.evberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evberex.android.utils.FileUtils;
import com.evberex.android.view.GestureImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DecorateActivityTest extends WithShop {

    /**
     * Kept so a test can drive the lifecycle itself, as the long-press test does by destroying the
     * activity.
     */
    private ActivityController<DecorateActivity> controller;
    private DecorateActivity activity;
    private GestureImageView photo;
    private GestureImageView top;
    private GestureImageView bottom;

    private void start(final Intent intent) {
        controller = Robolectric.buildActivity(DecorateActivity.class, intent).setup();
        activity = controller.get();
        photo = activity.findViewById(R.id.photo);
        top = activity.findViewById(R.id.top);
        bottom = activity.findViewById(R.id.bottom);
        // Lets the loopers and background threads run until the photo has a drawable, so every
        // test begins with it shown.
        until(() -> photo.getDrawable() != null);
    }

    private void startWithCameraPhoto() throws IOException {
        // The 300×200 size is what the rotation test checks against.
        final File file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.png"), 300, 200);
        // As from MainActivity, a camera start passes file_uri as a path String.
        start(new Intent().putExtra("from_camera", true).putExtra("file_uri", file.getPath()));
    }

    private static Bitmap bitmap(final GestureImageView view) {
        // Null while no drawable is set; any other drawable is expected to be a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean shows(final GestureImageView view, final int width) {
        // Costumes are told apart by bitmap width: bras a.png 40 and b.png 50, panties c.png 30.
        return bitmap(view) != null && bitmap(view).getWidth() == width;
    }

    private static void touch(final View view, final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(final int id) {
        // A down and an up at (1,1) make one tap, which the step buttons count as a single step.
        touch(activity.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
        touch(activity.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void galleryPhotoIsShownThroughItsPath() throws IOException {
        final File file = picture(folder.newFile("gallery.png"), 120, 80);
        // A file Uri resolves straight to its path, without the media store.
        assertEquals(file.getPath(), FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
        // The fake media store answers any content query with this path, so the content Uri below
        // resolves to gallery.png and the photo is 120×80.
        Media.register(file.getPath());
        start(new Intent().putExtra("from_camera", false).putExtra("file_uri", Uri.parse("content://media/external/images/media/1")));
        assertEquals(120, bitmap(photo).getWidth());
        assertEquals(80, bitmap(photo).getHeight());
    }

    @Test
    public void costumeListsPutTheTappedCostumeOnItsPlace() throws IOException {
        startWithCameraPhoto();
        final ViewGroup container = activity.findViewById(R.id.costumesContainer);
        activity.findViewById(R.id.btnBra).performClick();
        // The bras list holds a.png and b.png, so two children appear; the second is b.png, which
        // puts a 50-wide bitmap on top.
        until(() -> container.getChildCount() == 2);
        container.getChildAt(1).performClick();
        until(() -> shows(top, 50));
        // A second click on the same list button hides the list.
        activity.findViewById(R.id.btnBra).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.costumesScroll).getVisibility());

        // The panties button shows the list again with the single c.png, which goes to the bottom
        // view as a 30-wide bitmap.
        activity.findViewById(R.id.btnPanties).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.costumesScroll).getVisibility());
        until(() -> container.getChildCount() == 1);
        container.getChildAt(0).performClick();
        until(() -> shows(bottom, 30));
    }

    @Test
    public void shopFailureShowsTheError() throws IOException {
        startWithCameraPhoto();
        // The activity started while the shop was reachable, so only the list request fails and
        // ends in the error_init toast; WithShop's @After points the proxy back at the shop.
        unreachable();
        activity.findViewById(R.id.btnBra).performClick();
        until(() -> activity.getString(R.string.error_init).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachButtonStepsItsCostume() throws IOException {
        startWithCameraPhoto();
        // Each tap is one step, 0.02 of scale or 5 degrees, on its own costume only; the opposite
        // taps return both costumes to 1 and 0.
        tap(R.id.btnBraZoomIn);
        tap(R.id.btnBraRotateLeft);
        tap(R.id.btnPantiesZoomOut);
        tap(R.id.btnPantiesRotateRight);
        assertEquals(1.02f, top.getCurrentScale(), 0.001f);
        assertEquals(-5f, top.getCurrentRotation(), 0.001f);
        assertEquals(0.98f, bottom.getCurrentScale(), 0.001f);
        assertEquals(5f, bottom.getCurrentRotation(), 0.001f);
        tap(R.id.btnBraZoomOut);
        tap(R.id.btnBraRotateRight);
        tap(R.id.btnPantiesZoomIn);
        tap(R.id.btnPantiesRotateLeft);
        assertEquals(1f, top.getCurrentScale(), 0.001f);
        assertEquals(0f, top.getCurrentRotation(), 0.001f);
        assertEquals(1f, bottom.getCurrentScale(), 0.001f);
        assertEquals(0f, bottom.getCurrentRotation(), 0.001f);
    }

    @Test
    public void longPressRepeatsTheStepUntilReleaseCancelOrDestroy() throws IOException {
        startWithCameraPhoto();
        // Paused frames, so running animations don't move the clock on while the press repeats.
        ShadowChoreographer.setPaused(true);
        final View rotateRight = activity.findViewById(R.id.btnBraRotateRight);
        // A press ends by release, by cancel, or, marked by −1, by destroying the activity; −1
        // comes last because later rounds could not use a destroyed activity.
        for (final int end : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, -1}) {
            final float pressed = top.getCurrentRotation();
            touch(rotateRight, MotionEvent.ACTION_DOWN, 1, 1);
            // Holding for a second repeats the step; at least 10 degrees means two or more
            // 5-degree steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            if (end < 0) {
                controller.pause().stop().destroy();
            } else {
                touch(rotateRight, end, 1, 1);
            }
            final float released = top.getCurrentRotation();
            assertTrue(released >= pressed + 10);
            // Another second after the end must not turn the costume further, so repeating stops
            // in each of the three cases.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(released, top.getCurrentRotation(), 0.001f);
        }
    }

    @Test
    public void costumesMoveWithADragJumpToADropAndComeBackWithout() throws IOException {
        startWithCameraPhoto();
        final View dropZone = activity.findViewById(R.id.dropZone);
        for (final GestureImageView costume : new GestureImageView[] {top, bottom}) {
            // A 300×300 bitmap gives the costume a known size to press into; idling lets it be
            // laid out.
            costume.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
            shadowOf(Looper.getMainLooper()).idle();
            // A press at (10,10) is far from the centre, so it does not start a drag; the move
            // repositions the costume by its margins.
            touch(costume, MotionEvent.ACTION_DOWN, 10, 10);
            touch(costume, MotionEvent.ACTION_MOVE, 200, 250);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) costume.getLayoutParams();
            // Expected margins are y − (height − 75) and x − (width + 60); for a 300-pixel-high
            // view the top margin would be 250 − 225 = 25.
            assertEquals(250 - (costume.getHeight() - 75), params.topMargin);
            assertEquals(200 - (costume.getWidth() + 60), params.leftMargin);

            // A press at the centre starts a drag and hides the costume until the drag is over.
            touch(costume, MotionEvent.ACTION_DOWN, costume.getWidth() / 2f, costume.getHeight() / 2f);
            assertEquals(View.INVISIBLE, costume.getVisibility());
            dropZone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(costume).build());
            dropZone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(200).setY(100).setLocalState(costume).build());
            assertEquals(View.VISIBLE, costume.getVisibility());
            // A drop at (200,100) centres the costume on that point, so x = 200 − width / 2 and y
            // = 100 − height / 2.
            assertEquals(200 - costume.getWidth() / 2f, costume.getX(), 0.001f);
            assertEquals(100 - costume.getHeight() / 2f, costume.getY(), 0.001f);

            touch(costume, MotionEvent.ACTION_DOWN, costume.getWidth() / 2f, costume.getHeight() / 2f);
            dropZone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(costume).build());
            // A drag that ends without a drop still shows the costume again.
            dropZone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(costume).build());
            assertEquals(View.VISIBLE, costume.getVisibility());
        }
    }

    @Test
    public void rotateTurnsThePhotoAQuarterFurtherEachTime() throws IOException {
        startWithCameraPhoto();
        // The bitmap itself is turned, so 300×200 becomes 200×300; a second turn gives 180 degrees
        // and width 300 again.
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(200, bitmap(photo).getWidth());
        assertEquals(300, bitmap(photo).getHeight());
        activity.findViewById(R.id.rotate).performClick();
        assertEquals(180f, photo.getCurrentRotation(), 0.001f);
        assertEquals(300, bitmap(photo).getWidth());
    }

    @Test
    public void continueSavesThePictureAndOpensTheResult() throws IOException {
        startWithCameraPhoto();
        activity.findViewById(R.id.button).performClick();
        // The controls are hidden as soon as continue is clicked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnBra).getVisibility());
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuneImageActivity.class.getName(), result.getComponent().getClassName());
        final File saved = new File(result.getStringExtra("file"));
        assertEquals(activity.getCacheDir(), saved.getParentFile());
        try (InputStream in = Files.newInputStream(saved.toPath())) {
            // The saved file starts with the four-byte PNG signature.
            assertEquals(0x89504e47, new DataInputStream(in).readInt());
        }
        // A progress dialog was shown while saving and is gone once the next activity is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
