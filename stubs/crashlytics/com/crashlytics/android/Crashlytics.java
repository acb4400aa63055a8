/*
 * Stand-in for the crash reporter's SDK, which no registry serves: start() takes the context and
 * reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    public static void start(final Context context) {
        // Nothing is reported.
    }
}
