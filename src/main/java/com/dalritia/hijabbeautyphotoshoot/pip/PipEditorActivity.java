/*
 * Shows Global's selected picture. On Next it replaces that picture with a snapshot of the
 * composed layout, then opens the sticker editor.
 */
package com.dalritia.hijabbeautyphotoshoot.pip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritia.hijabbeautyphotoshoot.R;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

/**
 * Shows the selected picture as a picture-in-picture: dimmed behind, and inset in front inside a
 * plain border. Next hands the composition on to the sticker editor.
 */
public class PipEditorActivity extends AppCompatActivity {
    FrameLayout pipFrame;
    Global app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_editor);
        app = (Global) getApplication();
        pipFrame = findViewById(R.id.pipFrame);
        ((ImageView) findViewById(R.id.pipBackground)).setImageBitmap(app.getSelectedBitmap());
        ((ImageView) findViewById(R.id.pipInset)).setImageBitmap(app.getSelectedBitmap());
    }

    public void nextClick(View v) {
        pipFrame.setDrawingCacheEnabled(true);
        // The snapshot is copied while the drawing cache is still on, because turning the cache
        // off discards it. The copy becomes the selected picture that the sticker editor reads.
        app.setSelectedBitmap(Bitmap.createBitmap(pipFrame.getDrawingCache()));
        pipFrame.setDrawingCacheEnabled(false);
        Intent intent = new Intent(this, StickerEditorActivity.class);
        // Any "from" value other than "frameeditor" makes the sticker editor take Global's
        // selected picture.
        intent.putExtra("from", "pipeditor");
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }
}
