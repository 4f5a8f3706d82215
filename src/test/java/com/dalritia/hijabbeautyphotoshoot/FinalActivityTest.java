/*
 * Robolectric checks of the final screen. Each test starts from a 40 by 30 bitmap placed in
 * StickerEditorActivity.finalBitmap before the activity is built, and saves land under
 * sdcard/FramePix. The share and set-as paths are checked through the chooser intent they start
 * and the JPEG file it points at. Cleanup removes whatever a test wrote.
 */
package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The final screen: save, share, set as, back. */
@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    private final Global app = (Global) RuntimeEnvironment.getApplication();
    private final File saved = new File("sdcard", "FramePix");
    private File written;
    private FinalActivity screen;
    private ImageView shown;

    @Before
    public void showFinalPicture() {
        // Set before building, since the screen reads the static field when it is created.
        StickerEditorActivity.finalBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        shown = screen.findViewById(R.id.imageSave);
        assertSame(StickerEditorActivity.finalBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @After
    public void removeWrittenFiles() {
        File[] files = saved.listFiles();
        // listFiles gives null when the folder was never made, hence the empty array.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        // A folder can be deleted only once it is empty, so its files go first, then FramePix,
        // then sdcard.
        saved.delete();
        new File("sdcard").delete();
        if (written != null) {
            written.delete();
        }
    }

    /** The intent that the chooser offers, and the JPEG file it points at. */
    private Intent offered(String action) throws IOException {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT. A send carries the picture as
        // EXTRA_STREAM, while attach-data carries it as the intent data.
        Uri image = Intent.ACTION_SEND.equals(action) ? offered.getParcelableExtra(Intent.EXTRA_STREAM) : offered.getData();
        written = new File(image.getPath());
        try (FileInputStream in = new FileInputStream(written)) {
            // Shift binds tighter than or, so the first two bytes combine as first << 8 | second,
            // which must equal the JPEG start marker 0xFFD8.
            assertEquals("a JPEG", 0xFFD8, in.read() << 8 | in.read());
        }
        return offered;
    }

    @Test
    public void saveWritesANamedPngOfTheShownImage() {
        screen.saveClick(null);

        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("FramePix\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        // The PNG must match the ImageView's laid-out size, since the view as drawn is what gets
        // saved.
        assertEquals(shown.getWidth(), png.getWidth());
        assertEquals(shown.getHeight(), png.getHeight());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image Saved"));
    }

    @Test
    public void shareOffersTheImageWithAText() throws IOException {
        screen.ShareClick(null);
        Intent send = offered(Intent.ACTION_SEND);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void setAsOffersTheImage() throws IOException {
        screen.setAsClick(null);
        assertEquals("image/jpg", offered(Intent.ACTION_ATTACH_DATA).getType());
    }

    @Test
    public void failedWritesAreToldAndOfferNothing() throws IOException {
        // a file where the folders should be: nothing can be written under it
        assertTrue(new File("sdcard").createNewFile());
        screen.saveClick(null);
        assertEquals("Failed To Save Image", ShadowToast.getTextOfLatestToast());

        // External storage now sits under that plain file as well, so share and set-as cannot
        // write their JPEG either.
        ShadowEnvironment.setExternalStorageDirectory(new File("sdcard", "storage").toPath());
        screen.ShareClick(null);
        screen.setAsClick(null);
        // Save, share and set-as each give one failure toast, and no chooser is started.
        assertEquals("one for each", 3, ShadowToast.shownToastCount());
        assertEquals("Failed To Save Image", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backShowsTheInterstitialWhenLoaded() {
        app.loadInterstitialAd();
        screen.onBackPressed();
        // The test expects back to use up the loaded interstitial and close the screen.
        assertFalse(app.getInterstitialAd().isLoaded());
        assertTrue(screen.isFinishing());
    }
}
