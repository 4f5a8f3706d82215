/*
 * Takes its base picture from the frame editor's static capture or from Global. It lets the user
 * add asset stickers through a list dialog and drag them. On Save it snapshots the whole layout
 * into the static finalBitmap, then opens the final screen. Stickers exist only as child views of
 * stickerFrame, so that snapshot is the only place they are kept.
 */
package com.dalritia.hijabbeautyphotoshoot.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritia.hijabbeautyphotoshoot.FinalActivity;
import com.dalritia.hijabbeautyphotoshoot.R;
import com.dalritia.hijabbeautyphotoshoot.frame.FrameEditorActivity;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts stickers from assets/sticker over the picture it was given, one finger dragging each, and
 * saves the result into finalBitmap for the final screen.
 */
public class StickerEditorActivity extends AppCompatActivity {
    /**
     * Static so the final screen can read it after this activity; each save overwrites it.
     */
    public static Bitmap finalBitmap;
    FrameLayout stickerFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_editor);
        stickerFrame = findViewById(R.id.stickerFrame);
        // Putting the literal first copes with a missing extra: null, like any other value, falls
        // back to Global's selected picture.
        Bitmap picture = "frameeditor".equals(getIntent().getStringExtra("from"))
                ? FrameEditorActivity.capturedFrame
                : ((Global) getApplication()).getSelectedBitmap();
        ((ImageView) findViewById(R.id.stickerPicture)).setImageBitmap(picture);
    }

    public void stickerClick(View v) {
        final String[] stickers;
        try {
            // The asset file names also serve as the dialog's labels. If listing fails, no dialog
            // is shown.
            stickers = getAssets().list("sticker");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new AlertDialog.Builder(this).setItems(stickers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array the dialog was built from, so the label the user
                // taps and the file opened always match.
                try (InputStream in = getAssets().open("sticker/" + stickers[which])) {
                    addSticker(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    private void addSticker(Bitmap bitmap) {
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        sticker.setOnTouchListener(new View.OnTouchListener() {
            private float offsetX, offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Keeps the gap between the sticker's corner and the finger in screen
                    // coordinates. For a sticker at x 100 touched at raw x 150 the offset is -50,
                    // and a move to raw x 200 puts it at 150, so it follows the finger without
                    // jumping. Raw coordinates stay steady while the view itself moves.
                    offsetX = view.getX() - event.getRawX();
                    offsetY = view.getY() - event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    view.setX(event.getRawX() + offsetX);
                    view.setY(event.getRawY() + offsetY);
                }
                // Consuming every event, including DOWN, is what keeps the later MOVE events
                // coming to this listener.
                return true;
            }
        });
        // Added last, so each new sticker draws above the picture and above earlier stickers.
        stickerFrame.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void saveClick(View v) {
        stickerFrame.setDrawingCacheEnabled(true);
        finalBitmap = Bitmap.createBitmap(stickerFrame.getDrawingCache());
        stickerFrame.setDrawingCacheEnabled(false);
        startActivity(new Intent(this, FinalActivity.class));
        overridePendingTransition(R.anim.in, R.anim.out);
    }
}
