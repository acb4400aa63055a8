/*
 * Checks GestureImageView's scale and rotate steps and OnTouchCostumeListener's press rule, each
 * test on a fresh view built on the Robolectric application.
 */
package com.evberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evberex.android.view.GestureImageView;
import com.evberex.android.view.OnTouchCostumeListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CostumeViewsTest {

    private final GestureImageView view = new GestureImageView(RuntimeEnvironment.getApplication());

    @Test
    public void scaleStaysStrictlyInsideItsBoundsAndDropsAStepBeyond() {
        // A step that would leave the range is dropped whole, not clamped: 1 + 0.6 = 1.6 leaves
        // the scale at 1, 1 − 0.5 gives 0.5, then 0.4 and 1.7 are both refused.
        view.scale(0.6f);
        assertEquals(1f, view.getCurrentScale(), 0.0001f);
        view.scale(-0.5f);
        view.scale(-0.1f);
        assertEquals(0.5f, view.getCurrentScale(), 0.0001f);
        view.scale(1.2f);
        assertEquals(0.5f, view.getCurrentScale(), 0.0001f);
    }

    @Test
    public void rotateChainsFromTheTargetAngle() {
        // The second turn adds to the first one's target angle, not to the angle mid-animation, so
        // 5 + 5 = 10; a second of idling lets the animation finish before it is read.
        view.rotate(5);
        view.rotate(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10f, view.getRotation(), 0.001f);
    }

    @Test
    public void onlyAPressNearTheCentreStartsADrag() {
        // A 300×300 layout puts the centre at (150,150). Presses 100 pixels off it on one axis are
        // refused and leave the view shown. At (51,249), 99 pixels off on both axes, a drag starts
        // and the view hides.
        view.layout(0, 0, 300, 300);
        final OnTouchCostumeListener listener = new OnTouchCostumeListener();
        assertFalse(listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0)));
        assertFalse(listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 250, 0)));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 51, 249, 0)));
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
