package com.evberex.android.view;

import android.view.DragEvent;
import android.view.View;

/**
 * Handles drops on the container, and shows the dragged view again when a drag ends without a
 * drop; the drag's local state must be the dragged view.
 */
public final class OnDragCostumeListener implements View.OnDragListener {
    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP: {
                View costumeView = (View) event.getLocalState();
                // Centers the view on the drop point: a drop at x 300 with width 200 gives x 200.
                float x = event.getX() - (costumeView.getWidth() / 2.0f);
                float y = event.getY() - (costumeView.getHeight() / 2.0f);
                costumeView.setX(x);
                costumeView.setY(y);
                costumeView.setVisibility(View.VISIBLE);
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED:
                ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                break;
        }
        // Returning true for every event, including drag start, is what lets the drop arrive.
        return true;
    }
}
