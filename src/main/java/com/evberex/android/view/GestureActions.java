/*
 * Contract for relative rotation and scaling steps and a return to the defaults.
 */
package com.evberex.android.view;

public interface GestureActions {

    void rotate(float degree);

    void scale(float percent);

    void reset();
}
