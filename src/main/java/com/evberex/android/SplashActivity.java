/*
 * Shows a splash screen while asking the server for a version number, compares it with the version
 * kept in private preferences and then opens MainActivity. onCreate reads the stored value;
 * onStart requests the server's value with both callbacks on the UI thread and passes either that
 * value or, on failure, the stored one to launch. A higher server version is saved and the image
 * cache is cleared; if no version is known at all, an error toast is shown and the activity
 * finishes.
 */
package com.evberex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evberex.android.service.Service;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;

import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.android.AndroidDoneCallback;
import org.jdeferred.android.AndroidExecutionScope;
import org.jdeferred.android.AndroidFailCallback;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Sentinel for "no version saved yet"; if launch still sees it, the splash ends with an error.
     */
    private static final int INVALID_VERSION = -1;
    private int currentVersion;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.activity_splash);
        preferences = getSharedPreferences("hdp", MODE_PRIVATE);
        currentVersion = preferences.getInt("version", INVALID_VERSION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both callbacks ask for the UI scope because launch updates views and starts an activity.
        final AndroidDeferredManager dm = new AndroidDeferredManager();
        dm.when(Service.version()).done(new AndroidDoneCallback<Integer>() {
            @Override
            public AndroidExecutionScope getExecutionScope() {
                return AndroidExecutionScope.UI;
            }

            @Override
            public void onDone(final Integer serverVersion) {
                launch(serverVersion);
            }
        }).fail(new AndroidFailCallback<Exception>() {
            @Override
            public AndroidExecutionScope getExecutionScope() {
                return AndroidExecutionScope.UI;
            }

            @Override
            public void onFail(final Exception result) {
                Log.d(TAG, result.getMessage(), result);
                // On failure the stored value is passed on, so a previously saved version still
                // lets the app continue.
                launch(currentVersion);
            }
        });
    }

    public void launch(final int serverVersion) {
        // Only a strictly higher server version is saved and clears the cache; an equal or lower
        // one leaves the stored value as it is.
        if (currentVersion < serverVersion) {
            currentVersion = serverVersion;
            preferences.edit().putInt("version", currentVersion).apply();
            PicassoUtils.clearCache(Picasso.with(this));
        }
        // Reached only when neither the server nor the preferences supplied a version, such as a
        // failed request on first launch.
        if (currentVersion == INVALID_VERSION) {
            Toast.makeText(getApplicationContext(), R.string.error_init, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final TextView version = findViewById(R.id.version);
            version.setText(String.format("v%d", currentVersion));
            version.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            // Waits 1000 ms so the faded-in version label is visible before MainActivity opens;
            // finish takes the splash off the back stack.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 1000);
        }
    }
}
