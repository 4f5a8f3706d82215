/*
 * Lets the user place a photo under a fixed frame overlay, then hands a flattened snapshot to the
 * sticker editor. Touches land on the overlay, but the resulting transform matrix is applied to
 * the photo underneath, so dragging, pinching and twisting move, scale and rotate the photo. Next
 * may first show an interstitial, then captures the frame container into the static capturedFrame
 * and starts the sticker editor. Back and the frame button return to the frame grid.
 */
package com.dalritia.hijabbeautyphotoshoot.frame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalritia.hijabbeautyphotoshoot.R;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

public class FrameEditorActivity extends AppCompatActivity implements View.OnTouchListener {
    ImageView mainImage, overlayImage;
    FrameLayout frameLayout;
    /**
     * Static so the snapshot outlives this activity; it is set just before the sticker editor
     * starts.
     */
    public static Bitmap capturedFrame;
    // these matrices will be used to move and zoom image
    private Matrix matrix = new Matrix();
    /**
     * A copy of matrix taken at the start of a gesture. Each move rebuilds matrix from this copy,
     * so changes do not compound across events.
     */
    private Matrix savedMatrix = new Matrix();

    Global app;

    // we can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    int itemIndex = 0;
    // remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float oldRotation = 0;
    private float newRot = 0f;
    /**
     * Set when a second finger goes down and cleared on down or up; rotation is applied only while
     * it is non-null.
     */
    private float[] lastEvent = null;

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Masking strips the pointer index from the action, so secondary-pointer events match
        // their cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The overlay is dimmed to alpha 200 during a gesture so the photo shows through,
                // and it goes back to 255 on release.
                overlayImage.setAlpha(200);
                oldDist = calculateSpacing(event);
                // Below 10 pixels of spacing, the scale ratio would have too small a base, so zoom
                // only starts above that spacing; otherwise the mode stays DRAG from ACTION_DOWN.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    calculateMidPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                oldRotation = calculateAngle(event);

                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. A finger left down moves nothing until a new
            // ACTION_DOWN, because mode is NONE.
            case MotionEvent.ACTION_POINTER_UP:
                overlayImage.setAlpha(255);
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    overlayImage.setAlpha(200);
                    matrix.set(savedMatrix);
                    // The offset is measured from the first touch rather than the previous event,
                    // since matrix was just reset to savedMatrix. A finger moving from (100,100)
                    // to (130,90) shifts the photo by (30,-10).
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    overlayImage.setAlpha(200);
                    float newDist = calculateSpacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The scale is the ratio to the spacing at zoom start, applied about the
                        // initial midpoint; fingers going from 100 to 150 pixels apart give 1.5.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    if (lastEvent != null && event.getPointerCount() == 2) {
                        // Rotation is the change in angle of the line between the fingers, applied
                        // about the photo view's center rather than the finger midpoint. Turning
                        // that line from 0° to 90° rotates the photo by 90°.
                        newRot = calculateAngle(event);
                        float r = newRot - oldRotation;
                        matrix.postRotate(r, mainImage.getMeasuredWidth() / 2, mainImage.getMeasuredHeight() / 2);
                    }
                }
                break;
        }
        mainImage.setImageMatrix(matrix);
        return true;
    }

    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the angle in degrees of the vector from pointer 1 to pointer 0, in -180..180.
     */
    private float calculateAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    private void initViews() {
        mainImage = findViewById(R.id.imageView);
        overlayImage = findViewById(R.id.imageView2);
        overlayImage.setAlpha(200);
        overlayImage.setImageBitmap(app.getFrameBitmap());
        frameLayout = findViewById(R.id.frame);
        mainImage.setImageBitmap(app.getPhotoBitmap());
        overlayImage.setOnTouchListener(this);

        final AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // Hidden until onAdLoaded() is called on the listener, so an empty ad slot takes no space.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    public void frameClick(View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FrameEditorActivity.this, GridViewActivity.class);
                // CLEAR_TOP removes activities above an existing grid instance instead of stacking
                // a new one; this activity also finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.rightin, R.anim.rightout);
                Toast.makeText(FrameEditorActivity.this, "Select Your Frame", Toast.LENGTH_SHORT).show();
                finish();
            }
        }, 200);

    }

    public void openStickerEditor() {
        // Full opacity is restored before capture, otherwise the snapshot would hold the dimmed
        // frame.
        overlayImage.setAlpha(255);
        Intent i = new Intent(getApplicationContext(), StickerEditorActivity.class);
        i.putExtra("from", "frameeditor");
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache(true);
        capturedFrame = Bitmap.createBitmap(frameLayout.getDrawingCache());
        frameLayout.setDrawingCacheEnabled(false);
        startActivity(i);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    public void nextClick(View v) {
        final InterstitialAd mInterstitialAd = app.getInterstitialAd();
        // When isLoaded() returns true, the editor opens from the listener's onAdClosed() callback
        // after the ad is shown. Otherwise it opens directly.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    openStickerEditor();
                }
            });
            mInterstitialAd.show();
        } else {
            openStickerEditor();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), GridViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.rightin, R.anim.rightout);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frame_activity_editor);
        app = (Global) getApplication();
        // initViews reads the photo and frame bitmaps from app, so app must be set and init()
        // called first.
        app.init();
        initViews();
    }
}
