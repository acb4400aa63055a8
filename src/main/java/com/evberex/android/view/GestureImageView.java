/*
 * An ImageView that follows the finger while draggable by rewriting its FrameLayout margins, and
 * that animates relative rotation and scale steps. currentRotation and currentScale record the
 * targets of the latest animations, so each new step starts where the last one ends. Scale steps
 * that would leave the open range between 0.4 and 1.6 are ignored, and reset animates both values
 * back to their defaults.
 */
package com.evberex.android.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GestureImageView extends ImageView implements GestureActions {

    public static final int ANIMATION_DURATION = 400;
    private static final float DEFAULT_ROTATION = 0f;
    private static final float DEFAULT_SCALE = 1.0f;
    private static final float SCALE_MIN_THRESHOLD = 0.4f;
    private static final float SCALE_MAX_THRESHOLD = 1.6f;

    private float currentRotation = DEFAULT_ROTATION;
    private float currentScale = DEFAULT_SCALE;
    private boolean isDraggable;

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Consumes every touch, even when not draggable. The parent must supply FrameLayout layout
     * params, or the cast throws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Return if costume is not draggable
        if (!isDraggable()) {
            return true;
        }

        // Get current layout params
        final FrameLayout.LayoutParams newLayoutParams =
                (FrameLayout.LayoutParams) getLayoutParams();

        // Only drag costume if is selected
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Re-applies the unchanged params on press; the view moves only from the first
                // move event on.
                setLayoutParams(newLayoutParams);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                setSpecificLayoutParams(event, newLayoutParams);
                break;
            }
            case MotionEvent.ACTION_UP: {
                setSpecificLayoutParams(event, newLayoutParams);
                break;
            }
        }
        return true;
    }

    private void setSpecificLayoutParams(MotionEvent event,
                                         FrameLayout.LayoutParams newLayoutParams) {
        // Offsets the raw screen position by the view size plus fixed pixel amounts; for example
        // rawY 500 with height 200 gives topMargin 375, and rawX 400 with width 100 gives
        // leftMargin 240.
        newLayoutParams.topMargin = (int) event.getRawY() - (getHeight() - 75);
        newLayoutParams.leftMargin = (int) (event.getRawX() - (getWidth() + 60));
        setLayoutParams(newLayoutParams);
    }

    @Override
    public void rotate(float degree) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this,
                "rotation",
                currentRotation, currentRotation + degree).setDuration(ANIMATION_DURATION);
        rotation.start();
        // Accumulates without wrapping, so repeated turns can pass 360 degrees.
        currentRotation += degree;
    }

    @Override
    public void scale(float percent) {
        float newScale = currentScale + percent;
        // The bounds are strict: from a scale of 1.0, a step of 0.75 gives 1.75 and is ignored,
        // while a step of 0.5 gives 1.5 and runs.
        if (newScale <= SCALE_MIN_THRESHOLD || newScale >= SCALE_MAX_THRESHOLD) {
            return;
        }
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this,
                "scaleX",
                currentScale, newScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this,
                "scaleY",
                currentScale, newScale);

        AnimatorSet scale = new AnimatorSet().setDuration(ANIMATION_DURATION);
        scale.play(animatorX).with(animatorY);
        scale.start();
        // Updated only after the bounds check, so a rejected step leaves the stored scale
        // unchanged.
        currentScale += percent;
    }

    @Override
    public void reset() {
        // The fields are reset first so the single-value animators target the defaults, animating
        // from the view's current properties.
        currentRotation = DEFAULT_ROTATION;
        currentScale = DEFAULT_SCALE;
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this,
                "rotation",
                currentRotation);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this,
                "scaleX",
                currentScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this,
                "scaleY",
                currentScale);

        AnimatorSet reset = new AnimatorSet();
        reset.play(rotation).with(animatorX).with(animatorY);
        reset.start();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getCurrentRotation() {
        return currentRotation;
    }

    /**
     * Changes only the stored value and not the view's rotation, so the next rotate animates from
     * this value.
     */
    public void setCurrentRotation(float currentRotation) {
        this.currentRotation = currentRotation;
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }
}
