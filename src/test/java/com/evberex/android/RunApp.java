/*
 * Runs the app from SplashActivity against the shop at the given port. It waits until the splash
 * screen starts another activity or finishes, then prints the texts it shows. If no activity was
 * started it prints the latest toast instead. Otherwise it builds MainActivity from the started
 * intent and prints that screen's texts as well.
 */
package com.evberex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, from its launcher against the shop at -Dshop.port and
 * prints what each screen shows. stubs/run-app runs it; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // A missing shop.port property makes parseInt throw, so the run fails before anything
        // starts.
        WithShop.proxy(Integer.parseInt(System.getProperty("shop.port")));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        WithShop.until(() -> shadow.peekNextStartedActivity() != null || splash.isFinishing());
        print(splash);
        final Intent next = shadow.getNextStartedActivity();
        // Null when the splash screen finished without starting anything, as it does with no shop
        // and no stored version; the toast then gives the reason.
        if (next == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        }
    }

    private static void print(final Activity activity) {
        final StringBuilder texts = new StringBuilder();
        // Starts from the decor view, so every view in the window is visited.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + " shows:" + texts);
    }

    private static void collect(final View view, final StringBuilder texts) {
        // Only shown TextViews are printed, Buttons among them as TextView subclasses; other
        // groups are searched depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
