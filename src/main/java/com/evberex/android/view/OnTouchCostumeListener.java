/*
 * Starts a platform drag of a costume view when a press lands within 100 pixels of its centre on
 * both axes, and hides the view while its shadow moves. The view itself is the drag's local state,
 * which the drop listener reads to place the view and show it again.
 */
package com.evberex.android.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class OnTouchCostumeListener implements View.OnTouchListener {

    private static final String TAG = OnTouchCostumeListener.class.getSimpleName();
    private static final int CENTER_DELTA = 100;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // Only an ACTION_DOWN inside the centre square starts a drag; returning false
            // otherwise lets the view's own onTouchEvent handle the touch.
            if (touchedCenterOfTheView(view, motionEvent)) {
                View.DragShadowBuilder builder = new View.DragShadowBuilder(view) {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        GestureImageView costumeView = (GestureImageView) this.getView();
                        if (costumeView != null) {
                            shadowSize.set(costumeView.getWidth(), costumeView.getHeight());
                            // Puts the touch point at the shadow's centre so the shadow stays
                            // centred under the finger.
                            shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
                        } else {
                            Log.e(TAG, "Asked for drag thumb metrics but no view");
                        }
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        GestureImageView costumeView = (GestureImageView) this.getView();
                        if (costumeView != null) {
                            costumeView.draw(canvas);
                        } else {
                            Log.e(TAG, "Asked to draw drag shadow but no view");
                        }
                    }
                };

                view.startDrag(null, builder, view, 0);
                view.setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return false;
    }

    private boolean touchedCenterOfTheView(View view, MotionEvent motionEvent) {
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        // The bounds are exclusive and use view coordinates; for example, a 300-pixel-wide view
        // centres at 150 and accepts x strictly between 50 and 250.
        return centerX - CENTER_DELTA < motionEvent.getX() &&
                motionEvent.getX() < centerX + CENTER_DELTA &&
                centerY - CENTER_DELTA < motionEvent.getY() &&
                motionEvent.getY() < centerY + CENTER_DELTA;
    }
}
