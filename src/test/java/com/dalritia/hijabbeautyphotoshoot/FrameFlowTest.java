/*
 * Robolectric walks through the frame flow, with state passed through the Global application. A
 * gallery result is decoded into Global's photo, and the frame list mixes ads with frames. A
 * tapped frame opens the editor, where touches on the top view move, zoom and turn the photo
 * beneath it. Next then hands a capture to the sticker editor. Activities that would be started
 * are read back from the shadow instead of being launched.
 */
package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritia.hijabbeautyphotoshoot.frame.AssetDecryptor;
import com.dalritia.hijabbeautyphotoshoot.frame.FrameEditorActivity;
import com.dalritia.hijabbeautyphotoshoot.frame.GridViewActivity;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/** The frame flow: pick a photo, list the frames, pick one, edit, go on. */
@RunWith(RobolectricTestRunner.class)
public class FrameFlowTest {
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    /**
     * Each call pops one started intent, so two calls in a row look at two different launches.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void galleryPickKeepsThePhotoAndOpensTheFrameList() throws Exception {
        final File photo = Screens.writePng(new File(app.getCacheDir(), "photo.png"), 256, 128, 0xFF336699);
        // Held in a one-element array so the test can later change what the fake cursor returns.
        final String[] path = {photo.getPath()};
        MainActivity main = Screens.offlineMainScreen(app);
        Uri picked = Uri.parse("content://gallery/images/1");
        // The fake cursor answers any column lookup with index 0 and returns the current path for
        // it, as a media query would.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String columnName) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columnIndex) {
                return path[0];
            }
        });

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.selectFrame(null);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Feeds the picked uri back as if the gallery had answered the pending request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // A 256 by 128 image read with a sample size of 4 comes out 64 by 32, and the fill color
        // survives the sampling.
        assertEquals("sampled by 256 / 64", 64, app.getPhotoBitmap().getWidth());
        assertEquals(0xFF336699, app.getPhotoBitmap().getPixel(5, 5));
        assertEquals(GridViewActivity.class.getName(), startedClass(main));

        // a provider that gives no file path: the picture is read through the resolver
        path[0] = null;
        // With no path, the screen has to read the same picture as a stream from the resolver,
        // which gives the same 64 by 32 result.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(32, app.getPhotoBitmap().getHeight());
        assertEquals(GridViewActivity.class.getName(), startedClass(main));
    }

    @Test
    public void frameListShowsTwoFramesBetweenAdsAndBackShowsTheInterstitial() {
        // Loaded first so the later back press has an interstitial to show.
        app.loadInterstitialAd();
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        // Runs work queued on the main thread so the list has laid out its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup list = grid.findViewById(R.id.rvFrame);
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++) {
            View item = list.getChildAt(i);
            // Rows 0, 3 and 6 hold ads and the rest hold 64 by 64 frames, so two frames sit
            // between each pair of ads.
            if (i % 3 == 0) {
                View ad = ((FrameLayout) item).getChildAt(0);
                assertTrue(ad instanceof AdView);
                assertEquals("loaded in the chain", View.VISIBLE, ad.getVisibility());
            } else {
                Bitmap frame = ((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap();
                assertEquals(64, frame.getWidth());
                assertEquals(64, frame.getHeight());
            }
        }

        grid.onBackPressed();
        assertFalse(app.getInterstitialAd().isLoaded());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void tappedFrameOpensTheEditorOverThePhoto() {
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        app.setPhotoBitmap(photo);
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is the second frame, since row 0 is an ad.
        ImageView second = (ImageView) ((ViewGroup) grid.findViewById(R.id.rvFrame)).getChildAt(2);
        second.performClick();

        Bitmap frame = ((BitmapDrawable) second.getDrawable()).getBitmap();
        // Global must keep the tapped bitmap itself, the same object the editor then overlays.
        assertSame(frame, app.getFrameBitmap());
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), open.getComponent().getClassName());
        // Built from the captured intent so the editor starts exactly as the grid launched it.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, open).setup().get();
        assertSame(photo, Screens.shown(editor, R.id.imageView));
        assertSame(frame, Screens.shown(editor, R.id.imageView2));
    }

    @Test
    public void dragMovesThePhotoAndNextCapturesTheFramedPhoto() {
        app.setPhotoBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        app.setFrameBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        app.loadInterstitialAd();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        View overlay = editor.findViewById(R.id.imageView2);
        // The touches go to the frame view on top, yet the photo under it is what moves: a drag
        // from 50,50 to 80,90 shifts the photo's matrix by 30 and 40.
        Screens.touch(overlay, MotionEvent.ACTION_DOWN, 50, 50);
        Screens.touch(overlay, MotionEvent.ACTION_MOVE, 80, 90);
        Screens.touch(overlay, MotionEvent.ACTION_UP, 80, 90);

        float[] values = new float[9];
        ((ImageView) editor.findViewById(R.id.imageView)).getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);

        editor.nextClick(null);
        // Next shows the interstitial first; the sticker editor is started only after the main
        // looper idles.
        assertNull("waits for the interstitial to close", shadowOf(editor).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("frameeditor", next.getStringExtra("from"));
        View frameLayout = editor.findViewById(R.id.frame);
        // The capture has the size of the layout holding both photo and frame, so it is the
        // composite.
        assertEquals(frameLayout.getWidth(), FrameEditorActivity.capturedFrame.getWidth());
        assertEquals(frameLayout.getHeight(), FrameEditorActivity.capturedFrame.getHeight());
    }

    @Test
    public void twoFingersZoomAndRotateThePhoto() {
        app.setPhotoBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        app.setFrameBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        View overlay = editor.findViewById(R.id.imageView2);
        ImageView photo = editor.findViewById(R.id.imageView);
        float[] values = new float[9];
        Screens.touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        // A second finger down at 200,100 puts the fingers 100 apart on a horizontal line. Later
        // zoom and turn are measured against this pair.
        Screens.touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);

        // Fingers at 50 and 250 are 200 apart, giving scale 2. Scaling about their midpoint at x
        // 150 gives a translation of 150 - 2 × 150 = -150.
        Screens.touch(overlay, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        photo.getImageMatrix().getValues(values);
        assertEquals("spacing 100 to 200", 2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals("about the midpoint", -150f, values[Matrix.MTRANS_X], 0.01f);

        // The fingers are now 100 apart again but vertical, so the scale returns to 1 with a
        // quarter turn: the matrix's cosine term becomes 0 and its sine term ±1.
        Screens.touch(overlay, MotionEvent.ACTION_MOVE, 150, 50, 150, 150);
        photo.getImageMatrix().getValues(values);
        assertEquals("turned a quarter", 0f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(1f, Math.abs(values[Matrix.MSKEW_X]), 0.01f);
    }

    @Test
    public void frameButtonAndBackReturnToTheList() {
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        editor.frameClick(null);
        // The list opens after a delay, so the clock is moved on 200 ms before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), list.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP, so activities above an existing list are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, list.getFlags());
        assertEquals("Select Your Frame", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        editor = Robolectric.buildActivity(FrameEditorActivity.class).setup().get();
        editor.onBackPressed();
        assertEquals(GridViewActivity.class.getName(), startedClass(editor));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void decryptorGivesNullForAMissingAssetOrAWrongKey() {
        // init loads the key from resources. The first asset decrypts, while a name not in the
        // assets gives null, and so does a different key.
        app.init();
        assertNotNull(new AssetDecryptor(app, app.getAssetKey()).decryptAsset("syafanahijab1.hjb"));
        assertNull(new AssetDecryptor(app, app.getAssetKey()).decryptAsset("syafanahijab9.hjb"));
        assertNull(new AssetDecryptor(app, "AAAAAAAAAAAAAAAAAAAAAA==").decryptAsset("syafanahijab1.hjb"));
    }
}
