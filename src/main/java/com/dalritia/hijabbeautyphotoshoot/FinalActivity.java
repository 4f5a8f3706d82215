/*
 * Shows the bitmap made in the sticker editor and lets the user save it, share it or set it as
 * something else. onCreate puts the static StickerEditorActivity.finalBitmap into the image view.
 * Each of the three click handlers captures that view's drawing cache rather than the source
 * bitmap, so what gets written is the view as drawn on screen. Saving writes a PNG to a folder
 * named after the app and asks the media scanner to index it. Sharing and set-as write a JPEG to
 * the external storage root and hand its file URI to a chooser. Leaving the screen shows the
 * interstitial ad held by the Global application, if one is loaded.
 */
package com.dalritia.hijabbeautyphotoshoot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.dalritia.hijabbeautyphotoshoot.sticker.StickerEditorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class FinalActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    /**
     * Folder under external storage, created in onCreate with mkdir, which makes only the last
     * level and returns false without error when the folder already exists.
     */
    File frameFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/FrameSticker");

    Bitmap shownBitmap;

    public void ShareClick(View view) {
        imageView.setDrawingCacheEnabled(true);
        // The bitmap comes from the view's drawing cache, so it has the view's size and scaling
        // rather than the size of shownBitmap.
        Bitmap bitmap = imageView.getDrawingCache();
        File storageDir = new File(Environment.getExternalStorageDirectory().toString());
        Random random = new Random();
        // nextInt(10000) gives 0 to 9999, so a file might be the app name followed by 4271 and
        // .jpg; drawing the same number again reuses that name and overwrites the earlier file.
        int number = random.nextInt(10000);
        String name = getString(R.string.app_name) + number + ".jpg";
        File imageFile = new File(storageDir, name);
        Log.d("share path", imageFile.getAbsolutePath());
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting. compress returns false instead of throwing
            // when it cannot encode, so that flag is turned into an IOException and ends up on the
            // same failure path below.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (!written)
                throw new IOException("Image not written: " + imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FinalActivity.this, "Failed To Save Image", Toast.LENGTH_LONG).show();
            // Returning here keeps the chooser from offering a file that was not fully written.
            return;
        }
        String link = "http://play.google.com/store/apps/details?id=" + getPackageName();
        String appName = getString(R.string.app_name);
        String share = "I was using : " + appName + "And get from : " + Uri.parse(link);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the chosen target as its own document task instead of
        // inside this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        intent.putExtra(Intent.EXTRA_TEXT, share);

        startActivity(Intent.createChooser(intent, "Share Image"));


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The ad is shown after that, and the
        // slide transition is applied either when the ad closes or at once when no ad is ready.
        super.onBackPressed();
        System.gc();
        // The interstitial is a single object held by the Global application, and the home and
        // splash screens use it too, so a loaded ad is shown by whichever screen asks for it
        // first.
        final InterstitialAd iklan = ((Global) getApplication()).getInterstitialAd();
        if (iklan.isLoaded()) {
            iklan.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    overridePendingTransition(R.anim.rightin, R.anim.rightout);
                }
            });
            iklan.show();
        } else {
            overridePendingTransition(R.anim.rightin, R.anim.rightout);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which otherwise throws; the flags
        // then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final);
        final AdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        // The banner stays hidden until its listener reports a loaded ad, so a failed load leaves
        // no blank space.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        frameFolder.mkdir();
        imageView = findViewById(R.id.imageSave);

        // The assignment shares the same bitmap object as the static field. If nothing has set
        // that field, the view shows no image.
        shownBitmap = StickerEditorActivity.finalBitmap;
        imageView.setImageBitmap(shownBitmap);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onResume() {
        System.gc();
        super.onResume();
    }

    public void saveClick(View v) {
        View rootView = findViewById(R.id.imageSave);
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootView.getDrawingCache();

        Date date = Calendar.getInstance().getTime();
        // The pattern gives 15 characters: date digits, an underscore, then 24-hour time down to
        // the second. Names therefore sort by time, and two saves within the same second write to
        // the same file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = formatter.format(date);

        String imgName = getResources().getString(R.string.app_name) + format + ".png";

        File myDir = new File("sdcard/" + getResources().getString(R.string.app_name));

        // mkdirs creates any missing parent folders and does nothing when they all exist.
        myDir.mkdirs();

        FileOutputStream out = null;

        File file = new File(myDir, imgName);
        try {
            if (!file.exists())
                file.createNewFile();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 10 is ignored and the image keeps full detail.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
            out.close();
            if (!written)
                throw new IOException("Image not written: " + file);
            rootView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FinalActivity.this, "Failed To Save Image", Toast.LENGTH_LONG).show();
            return;
        } finally {
            // The finally block turns the cache off after both success and failure.
            rootView.setDrawingCacheEnabled(false);
        }

        // Scanning the new file adds it to the media index so gallery apps list it; null means no
        // completion callback is wanted.
        MediaScannerConnection.scanFile(FinalActivity.this, new String[]{file.getPath()}, new String[]{"image/png"}, null);

        Toast.makeText(FinalActivity.this, "Image Saved\nCheck Your Gallery", Toast.LENGTH_LONG).show();
    }
    public void setAsClick(View view) {
        imageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageView.getDrawingCache();
        File storageDir = new File(Environment.getExternalStorageDirectory().toString());
        Random random = new Random();
        int number = random.nextInt(10000);
        String name = getString(R.string.app_name) + number + ".jpg";
        File imageFile = new File(storageDir, name);
        Log.d("setas path", imageFile.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // setDataAndType below sets data and type together and replaces the type set here.
        intent.setType("image/jpg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is fully encoded in memory at quality 90 before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        try {
            // createNewFile does nothing when the file already exists; FileOutputStream then
            // truncates and rewrites it.
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(FinalActivity.this, "Failed To Save Image", Toast.LENGTH_LONG).show();
            return;
        }

        Uri outputFileUri = Uri.fromFile(imageFile);
        intent.setDataAndType(outputFileUri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        // ACTION_ATTACH_DATA offers the image to apps that can attach it somewhere, for example as
        // a wallpaper or a contact photo.
        startActivity(Intent.createChooser(intent, "Set Image As"));
        Log.d("img uri", outputFileUri + "");

    }
}
