/*
 * Drives the picture-in-picture and sticker screens end to end under Robolectric: a simulated
 * gallery pick from the main screen, the PIP editor's composition, and the sticker editor's drag
 * and save. Pictures pass between screens through the application object's selected bitmap, while
 * the intent carries only a "from" extra naming the sending screen. So each test either seeds or
 * reads app.getSelectedBitmap() and checks that extra. Compositions are checked through the shadow
 * bitmaps' text descriptions of what was drawn into them, not by comparing pixels.
 */
package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.pip.PipEditorActivity;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;

/** The PIP and sticker flows: pick a picture, compose, put stickers on it, save. */
@RunWith(RobolectricTestRunner.class)
public class PipStickerFlowTest {
    /**
     * The application, cast to the app's Global, holds the selected bitmap and the interstitial ad
     * that the screens share; Robolectric builds a fresh one for each test.
     */
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    /** Plays the gallery: the main screen's pick (PIP or sticker) gets a green 40x30 image. */
    private Intent pickFromGallery(boolean pip) throws Exception {
        MainActivity main = Screens.offlineMainScreen(app);
        File image = Screens.writePng(new File(app.getCacheDir(), "gallery.png"), 40, 30, 0xFF4CAF50);
        // The URI is arbitrary; registering a stream for it on the shadow resolver makes opening
        // it yield the PNG's bytes, so the app decodes it as it would a real gallery image.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new FileInputStream(image));
        // The null argument stands in for the clicked view, as with an onClick handler.
        if (pip) {
            main.selectPIP(null);
        } else {
            main.selectStickers(null);
        }
        // The first started activity is the gallery pick; receiveResult answers it with RESULT_OK
        // and the picked URI, as the gallery would.
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The editor may start only after further looper work, so the main looper is idled until
        // an activity appears; peek leaves it queued for the get below.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pipPickOpensThePipEditorWithThePicture() throws Exception {
        Intent next = pickFromGallery(true);
        assertEquals(PipEditorActivity.class.getName(), next.getComponent().getClassName());
        Bitmap selected = app.getSelectedBitmap();
        // Equal width and height show the picture arrived unscaled; (20, 15) is its centre pixel.
        assertEquals(40, selected.getWidth());
        assertEquals(30, selected.getHeight());
        assertEquals(0xFF4CAF50, selected.getPixel(20, 15));
    }

    @Test
    public void stickerPickOpensTheStickerEditorThroughTheInterstitial() throws Exception {
        Intent next = pickFromGallery(false);
        assertEquals(StickerEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mainactivity", next.getStringExtra("from"));
        // The interstitial stub clears its loaded flag on show(), so this proves the ad was shown
        // before the editor opened.
        assertFalse("shown, so no longer loaded", app.getInterstitialAd().isLoaded());
        assertEquals(0xFF4CAF50, app.getSelectedBitmap().getPixel(20, 15));
    }

    @Test
    public void pipNextOpensTheStickerEditorWithTheComposition() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        app.setSelectedBitmap(picture);
        PipEditorActivity pip = Robolectric.buildActivity(PipEditorActivity.class).setup().get();
        assertSame(picture, Screens.shown(pip, R.id.pipBackground));
        assertSame(picture, Screens.shown(pip, R.id.pipInset));

        // nextClick draws the frame into a new bitmap, makes it the selected bitmap and starts the
        // sticker editor.
        pip.nextClick(null);
        Intent next = shadowOf(pip).getNextStartedActivity();
        assertEquals("pipeditor", next.getStringExtra("from"));
        Bitmap composition = app.getSelectedBitmap();
        assertNotSame(picture, composition);
        // The composition takes the frame view's height, not the picture's 30 px.
        assertEquals(pip.findViewById(R.id.pipFrame).getHeight(), composition.getHeight());
        // legacy graphics record what was drawn: the picture behind, and again inset in front
        assertEquals(2, shadowOf(composition).getDescription().split("Bitmap \\(40 x 30\\)", -1).length - 1);
        // Passing the PIP screen's intent lets the editor see "from" = "pipeditor".
        StickerEditorActivity editor = Robolectric.buildActivity(StickerEditorActivity.class, next).setup().get();
        assertSame(composition, Screens.shown(editor, R.id.stickerPicture));
    }

    @Test
    public void chosenStickerMovesWithADragAndIsSavedWithThePicture() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        app.setSelectedBitmap(picture);
        Intent start = new Intent(app, StickerEditorActivity.class).putExtra("from", "mainactivity");
        StickerEditorActivity editor = Robolectric.buildActivity(StickerEditorActivity.class, start).setup().get();
        assertSame(picture, Screens.shown(editor, R.id.stickerPicture));

        // The sticker dialog lists two stickers; choosing the first adds it to the frame as its
        // second child, after the view at index 0.
        editor.stickerClick(null);
        AlertDialog stickers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, stickers.getListView().getCount());
        shadowOf(stickers).clickOnItem(0);
        FrameLayout frame = editor.findViewById(R.id.stickerFrame);
        ImageView sticker = (ImageView) frame.getChildAt(1);
        Bitmap stickerImage = ((BitmapDrawable) sticker.getDrawable()).getBitmap();
        assertEquals(48, stickerImage.getWidth());

        // Touch coordinates are in the sticker's own space: down at (10, 10) then move to (60, 40)
        // is a shift of (50, 30), and as the sticker starts at (0, 0) it ends at (50, 30).
        Screens.touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        Screens.touch(sticker, MotionEvent.ACTION_MOVE, 60, 40);
        assertEquals(50f, sticker.getX(), 0.01f);
        assertEquals(30f, sticker.getY(), 0.01f);

        // saveClick renders the frame into the static finalBitmap and opens the final screen.
        editor.saveClick(null);
        assertEquals(FinalActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(frame.getWidth(), StickerEditorActivity.finalBitmap.getWidth());
        // legacy graphics record what was drawn: the picture, then the sticker over it
        String[] drawn = shadowOf(StickerEditorActivity.finalBitmap).getDescription().split("\n");
        assertEquals(shadowOf(picture).getDescription(), drawn[1]);
        assertEquals(shadowOf(stickerImage).getDescription(), drawn[2]);
    }
}
