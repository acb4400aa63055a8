/*
 * Lets the user place two draggable overlay images on top of a photo, rotate and zoom them, and
 * save the result. onCreate wires the views, an XML REST client and a gesture detector, then waits
 * for the photo view's first layout so setPhoto can decode the image at a sample size that fits
 * the measured view. The two catalogue buttons fetch lists of image URLs and fill a strip with
 * previews; tapping a preview loads it into the top or bottom overlay. Continue hides the
 * controls, renders the drop zone to a cache file off the UI thread and opens TuneImageActivity
 * with that file's path.
 */
package com.evberex.android;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evberex.android.model.Costumes;
import com.evberex.android.service.AppService;
import com.evberex.android.service.Service;
import com.evberex.android.utils.BitmapUtils;
import com.evberex.android.utils.FileUtils;
import com.evberex.android.view.GestureImageView;
import com.evberex.android.view.OnDragCostumeListener;
import com.evberex.android.view.OnTouchCostumeListener;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

public class DecorateActivity extends Activity {
    private static final String TAG = DecorateActivity.class.getSimpleName();
    /**
     * Step passed to GestureImageView.scale on each zoom click; zooming out passes the negated
     * value.
     */
    private static final float SCALE_FACTOR = 0.02F;
    /**
     * Degrees passed to GestureImageView.rotate on each click; left rotation passes the negated
     * value.
     */
    private static final int ROTATION_FACTOR = 5;
    /**
     * Milliseconds between repeated clicks while a button is held, and also the wait before the
     * first repeat once a long press is recognised.
     */
    public static final int REPEAT_DELAY = 90;
    private AppService appService;
    private GestureImageView photo;
    private GestureImageView top;
    private GestureImageView bottom;
    private LinearLayout costumesContainer;
    private View costumesScroll;
    /**
     * Tracks which catalogue the strip shows, so callbacks that finish late can drop results for a
     * catalogue the user has since left or closed.
     */
    private Mode lastMode = Mode.NONE;
    /**
     * onClickRotate always rotates this bitmap by the accumulated angle, rather than rotating the
     * previously rotated copy again.
     */
    private Bitmap original;
    private final Handler handler = new Handler();
    private GestureDetector gestureDetector;
    /**
     * The button under the finger; both the repeating task and the single-tap handler click it.
     */
    private View currentLongPressView;
    /**
     * Repeating task: it clicks the held button and then reschedules itself, so it keeps running
     * until its callbacks are removed on release or in onDestroy.
     */
    private final Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // The handler was created with the activity on the UI thread, so runOnUiThread here
            // runs the click straight away.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    currentLongPressView.performClick();
                }

            });
            // Rescheduling is what makes the click repeat; only removeCallbacks stops it.
            handler.postDelayed(this, REPEAT_DELAY);
        }

    };

    /**
     * One listener is shared by all eight rotate and zoom buttons.
     */
    private final View.OnTouchListener onTouchButtonListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Every event goes to the detector so its down, long-press and tap callbacks fire.
            // Returning true consumes the event, so the button's normal click handling never runs
            // and every click comes from performClick.
            gestureDetector.onTouchEvent(event);
            currentLongPressView = v;
            // A release stops the repeat only after a long press has started; a plain tap is
            // handled by onSingleTapUp instead.
            if (mLongClicked && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                currentLongPressView = null;
                handler.removeCallbacks(longPressRunnable);
                Log.d(TAG, "onLongPress up");
            }
            return true;
        }
    };
    /**
     * Cleared by onDown on each new touch and set by onLongPress, so the touch listener knows
     * whether a release must cancel the repeating task.
     */
    private boolean mLongClicked;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decorate);
        // The converter parses the server's XML replies into Costumes objects for the two
        // catalogue calls.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://virtual.shop.example/evberex/backend")
                .setConverter(new SimpleXMLConverter())
                .build();
        appService = restAdapter.create(AppService.class);

        photo = findViewById(R.id.photo);
        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom);
        costumesScroll = findViewById(R.id.costumesScroll);
        costumesContainer = findViewById(R.id.costumesContainer);
        // Only the overlays can be dragged, and the photo stays fixed beneath them. Drops are
        // handled by the listener on the drop zone.
        photo.setDraggable(false);
        top.setDraggable(true);
        bottom.setDraggable(true);
        top.setOnTouchListener(new OnTouchCostumeListener());
        bottom.setOnTouchListener(new OnTouchCostumeListener());
        findViewById(R.id.dropZone).setOnDragListener(new OnDragCostumeListener());

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(TAG, "onDown");
                // Each new touch starts out as a possible tap.
                mLongClicked = false;
                return super.onDown(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(TAG, "onLongPress");
                mLongClicked = true;
                // The first repeated click comes REPEAT_DELAY ms after the long press is
                // recognised.
                handler.postDelayed(longPressRunnable, REPEAT_DELAY);
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "onSingleTapUp");
                // A quick tap produces exactly one click on the touched button.
                currentLongPressView.performClick();
                return super.onSingleTapUp(e);
            }
        });

        findViewById(R.id.btnBraRotateLeft).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnBraRotateRight).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnPantiesRotateLeft).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnPantiesRotateRight).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnBraZoomIn).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnBraZoomOut).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnPantiesZoomIn).setOnTouchListener(onTouchButtonListener);
        findViewById(R.id.btnPantiesZoomOut).setOnTouchListener(onTouchButtonListener);

        final Drawable drawable = photo.getDrawable();
        if (drawable != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
        // From the camera the photo arrives as a path string; otherwise it arrives as a Uri that
        // FileUtils turns into a path.
        if (getIntent().getBooleanExtra("from_camera", false)) {
            final String filePath = getIntent().getExtras().getString("file_uri");
            // setPhoto reads the view's width and height, which are zero before the first layout
            // pass, so decoding waits for it. The listener removes itself so later layouts don't
            // decode the photo again.
            photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    photo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setPhoto(filePath, photo);
                }
            });
        } else {
            final Uri uri = getIntent().getExtras().getParcelable("file_uri");
            photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    photo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final String filePath = FileUtils.getPath(DecorateActivity.this, uri);
                    setPhoto(filePath, photo);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onClickContinue hides the controls before the capture; showing them here brings them
        // back when the user returns from the next screen.
        setButtonsVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending repeat so the runnable cannot click views of a destroyed activity.
        handler.removeCallbacks(longPressRunnable);
        super.onDestroy();
    }

    /**
     * Shows a progress dialog and hides every control before the drop zone is captured, so the
     * buttons and strip are not in the saved image.
     */
    public void onClickContinue(final View view) {
        final View image = findViewById(R.id.dropZone);
        final ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
        dialogFragment.show(getFragmentManager(), "PROGRESS");
        setButtonsVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The capture and the file write run on a worker thread; only the dialog dismissal
                // and the navigation go back to the UI thread.
                final File file = BitmapUtils.saveToFile(getCacheDir(), BitmapUtils.loadFromView(image));
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog is looked up again by its tag and dismissed only if it is
                        // still added, since the activity's fragments may have changed during the
                        // save.
                        final DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag("PROGRESS");
                        if (progress != null && progress.isAdded()) {
                            progress.dismiss();
                        }
                        final Intent intent = new Intent(DecorateActivity.this, TuneImageActivity.class);
                        intent.putExtra("file", file.getAbsolutePath());
                        startActivity(intent);
                    }
                });
            }

        }).start();
    }

    /**
     * Maps the pressed button to its overlay; any other id changes nothing but is still debounced.
     */
    public void onClickRotateRight(final View view) {
        switch (view.getId()) {
            case R.id.btnPantiesRotateRight:
                bottom.rotate(ROTATION_FACTOR);
                break;
            case R.id.btnBraRotateRight:
                top.rotate(ROTATION_FACTOR);
                break;
        }
        debounceNextClickEvent(view);
    }

    public void onClickRotateLeft(final View view) {
        switch (view.getId()) {
            case R.id.btnPantiesRotateLeft:
                bottom.rotate(-ROTATION_FACTOR);
                break;
            case R.id.btnBraRotateLeft:
                top.rotate(-ROTATION_FACTOR);
                break;
        }
        debounceNextClickEvent(view);
    }

    public void onClickZoomIn(final View view) {
        switch (view.getId()) {
            case R.id.btnBraZoomIn:
                top.scale(SCALE_FACTOR);
                break;
            case R.id.btnPantiesZoomIn:
                bottom.scale(SCALE_FACTOR);
                break;
        }
        debounceNextClickEvent(view);
    }

    public void onClickZoomOut(final View view) {
        switch (view.getId()) {
            case R.id.btnBraZoomOut:
                top.scale(-SCALE_FACTOR);
                break;
            case R.id.btnPantiesZoomOut:
                bottom.scale(-SCALE_FACTOR);
                break;
        }
        debounceNextClickEvent(view);
    }

    public void onClickRotate(final View view) {
        ObjectAnimator.ofFloat(photo, "alpha", 1.0F, 0.0F).setDuration(1000).start();
        final Matrix matrix = new Matrix();
        // Rotation accumulates in 90-degree steps. For example, a photo at 180 becomes 270, and
        // the original bitmap is rotated by that total.
        final float degrees = photo.getCurrentRotation() + 90.0F;
        matrix.postRotate(degrees);
        final Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        photo.setImageBitmap(rotated);
        photo.setCurrentRotation(degrees);
        ObjectAnimator.ofFloat(photo, "alpha", 0.0F, 1.0F).setDuration(1000).start();
    }

    /**
     * Turns off clickability and turns it back on after GestureImageView.ANIMATION_DURATION ms.
     */
    private void debounceNextClickEvent(final View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, GestureImageView.ANIMATION_DURATION);
    }

    public void onClickBras(final View view) {
        // A second press on the same catalogue button while the strip is visible hides the strip;
        // any other case shows the strip and loads that catalogue.
        if (costumesScroll.getVisibility() == View.VISIBLE && lastMode.equals(Mode.BRAS)) {
            costumesScroll.setVisibility(View.INVISIBLE);
            lastMode = Mode.NONE;
        } else {
            costumesScroll.setVisibility(View.VISIBLE);
            lastMode = Mode.BRAS;
            // Clears the previous catalogue's previews right away, because the new list arrives
            // later in the callback.
            costumesContainer.removeAllViews();
            appService.bras(new Callback<Costumes>() {
                @Override
                public void success(final Costumes costumes, final Response response) {
                    // Ignores a reply that arrives after the user switched catalogue or closed the
                    // strip.
                    if (!lastMode.equals(Mode.BRAS)) {
                        return;
                    }
                    // Each URL becomes one preview. Tapping it dims the preview to 0.6 alpha for
                    // 100 ms and loads the full image into the top overlay.
                    for (final String url : costumes.getUrls()) {
                        final String costumeUrl = Service.buildCostumeUrl(url);
                        final ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.costume, costumesContainer, false);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                imageView.setAlpha(0.6F);
                                imageView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setAlpha(1.0F);
                                    }
                                }, 100);
                                Picasso.with(getBaseContext()).load(costumeUrl).into(top);
                            }
                        });
                        // The placeholder shows until the preview has downloaded.
                        Picasso.with(getBaseContext()).load(costumeUrl).placeholder(R.drawable.cargando).into(imageView);
                        costumesContainer.addView(imageView);
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    Log.d(TAG, error.getMessage(), error);
                    Toast.makeText(getApplicationContext(), R.string.error_init, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same toggle-and-fill flow as onClickBras, but previews load into the bottom overlay and are
     * resized.
     */
    public void onClickPanties(final View view) {
        if (costumesScroll.getVisibility() == View.VISIBLE && lastMode.equals(Mode.PANTIES)) {
            costumesScroll.setVisibility(View.INVISIBLE);
            lastMode = Mode.NONE;
        } else {
            costumesScroll.setVisibility(View.VISIBLE);
            lastMode = Mode.PANTIES;
            costumesContainer.removeAllViews();
            appService.panties(new Callback<Costumes>() {
                @Override
                public void success(final Costumes costumes, final Response response) {
                    if (!lastMode.equals(Mode.PANTIES)) {
                        return;
                    }
                    for (final String url : costumes.getUrls()) {
                        final String costumeUrl = Service.buildCostumeUrl(url);
                        final ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.costume, costumesContainer, false);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                imageView.setAlpha(0.6F);
                                imageView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setAlpha(1.0F);
                                    }
                                }, 100);
                                Picasso.with(getBaseContext()).load(costumeUrl).into(bottom);
                            }
                        });
                        // Previews here are resized to a square with costume_preview_width on each
                        // side.
                        Picasso.with(getBaseContext()).load(costumeUrl).placeholder(R.drawable.cargando).resizeDimen(R.dimen.costume_preview_width, R.dimen.costume_preview_width).into(imageView);
                        costumesContainer.addView(imageView);
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    Log.d(TAG, error.getMessage(), error);
                    Toast.makeText(getApplicationContext(), R.string.error_init, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Applies one visibility to the rotate button, both catalogue buttons, all eight rotate and
     * zoom buttons, the strip and the button view.
     */
    private void setButtonsVisibility(final int visibility) {
        findViewById(R.id.rotate).setVisibility(visibility);
        findViewById(R.id.btnBra).setVisibility(visibility);
        findViewById(R.id.btnPanties).setVisibility(visibility);
        findViewById(R.id.btnBraZoomIn).setVisibility(visibility);
        findViewById(R.id.btnBraZoomOut).setVisibility(visibility);
        findViewById(R.id.btnPantiesZoomIn).setVisibility(visibility);
        findViewById(R.id.btnPantiesZoomOut).setVisibility(visibility);
        findViewById(R.id.btnBraRotateLeft).setVisibility(visibility);
        findViewById(R.id.btnBraRotateRight).setVisibility(visibility);
        findViewById(R.id.btnPantiesRotateLeft).setVisibility(visibility);
        findViewById(R.id.btnPantiesRotateRight).setVisibility(visibility);
        findViewById(R.id.costumesScroll).setVisibility(visibility);
        findViewById(R.id.button).setVisibility(visibility);
    }

    /**
     * Decodes the file twice: first with inJustDecodeBounds to read only its size, then with a
     * sample size from calculateInSampleSize, so the stored bitmap is close to the view's size.
     * The result is kept in original for rotation.
     */
    private void setPhoto(final String path, final GestureImageView photo) {
        final int targetW = photo.getWidth();
        final int targetH = photo.getHeight();

        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        final int photoW = bmOptions.outWidth;
        final int photoH = bmOptions.outHeight;

        final int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, targetW, targetH);
        bmOptions.inPurgeable = true;

        original = BitmapFactory.decodeFile(path, bmOptions);
        photo.setImageBitmap(original);
    }

    /**
     * Takes the smaller of the rounded height and width ratios. Example: a 4000x3000 image for a
     * 1080x1920 view gives a width ratio of 4 (3.7 rounded) and a height ratio of 2 (1.56
     * rounded), so the sample size is 2 and the image decodes at 2000x1500. An image no larger
     * than the view in either dimension keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * NONE means the strip is hidden; the other two values name the catalogue the strip is
     * showing.
     */
    private static enum Mode {
        NONE,
        BRAS,
        PANTIES
    }
}
