/*
 * Checks how SplashActivity handles versions: the shop reports 7, and the activity stores it under
 * "version" in the "hdp" preferences, shows it as "v7" and clears Picasso's cache when it is
 * newer. splash() builds the activity and waits until it starts another activity or finishes. Each
 * test reads the outcome from the text, the preferences, the cache size and the next started
 * intent.
 */
package com.evberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evberex.android.service.Service;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithShop {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("hdp", Context.MODE_PRIVATE);

    private static SplashActivity splash() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        return splash;
    }

    private static String shown(final SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.version)).getText().toString();
    }

    private static void assertMainOpened(final SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private int cachedPictures() {
        // The size of Picasso's snapshot is the number of pictures in its memory cache.
        return Picasso.with(context).getSnapshot().size;
    }

    private void fillCache() {
        // Caches a.png and waits, so a cleared cache shows up as a drop to 0.
        Service.prefetch(context, Collections.singletonList("a.png"));
        until(() -> cachedPictures() > 0);
    }

    @Test
    public void newerVersionIsStoredShownAndClearsTheCache() {
        fillCache();
        final SplashActivity splash = splash();
        // With no version stored, the shop's 7 counts as newer: it is shown, stored and clears the
        // cache.
        assertEquals("v7", shown(splash));
        assertEquals(7, preferences.getInt("version", -1));
        assertEquals(0, cachedPictures());
        assertMainOpened(splash);
    }

    @Test
    public void sameVersionLeavesTheCache() {
        // A stored 7 equals the shop's version, so the cache keeps its pictures.
        preferences.edit().putInt("version", 7).apply();
        fillCache();
        assertEquals("v7", shown(splash()));
        assertTrue(cachedPictures() > 0);
    }

    @Test
    public void unreachableShopUsesTheStoredVersionOrCloses() throws IOException {
        unreachable();
        // With no shop and no stored version, the screen finishes with the error_init toast and
        // opens nothing.
        final SplashActivity none = splash();
        assertTrue(none.isFinishing());
        assertEquals(context.getString(R.string.error_init), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());

        // The proxy still points nowhere, so the stored 3 is shown and the main screen opens.
        preferences.edit().putInt("version", 3).apply();
        final SplashActivity stored = splash();
        assertEquals("v3", shown(stored));
        assertMainOpened(stored);
    }
}
