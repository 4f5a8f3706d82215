/*
 * Builds a scrolling list that mixes decrypted frame images with banner ads. loadFrames decrypts
 * each packaged frame, decodes it to a Bitmap and appends it to gridItems, then hidden AdView
 * placeholders are inserted at every third position. configureAds sets their size and unit and
 * starts a chain that loads one ad at a time. gridItems is the list given to the adapter, so it
 * holds both Bitmap and AdView objects.
 */
package com.dalritia.hijabbeautyphotoshoot.frame;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalritia.hijabbeautyphotoshoot.R;
import com.dalritia.hijabbeautyphotoshoot.frame.adapter.FrameAdapter;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<Object> gridItems;
    private FrameAdapter adapter;
    private ProgressDialog loadingDialog;
    String[] frameAssets;
    Global app;

    /**
     * Loads ads one after another. Each success or failure moves on to index+3, and the chain ends
     * once the index passes the end of the list. An ad stays hidden unless it loads.
     */
    private void loadAdAt(final int index) {
        if (index >= gridItems.size()) { return; }

        Object item = gridItems.get(index);
        // Every visited index must hold an AdView placeholder; otherwise the chain stops with an
        // exception.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index
                    + " to be a Native Express ad.");
        }

        final AdView adView = (AdView) item;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                loadAdAt(index + 3);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity",
                        "The previous Native Express ad failed to load. Attempting to"
                                + " load the next Native Express ad in the items list.");
                loadAdAt(index + 3);
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }

    private void loadFrames() {
        // The decoding loop runs synchronously on the main thread within onCreate, between showing
        // and dismissing the dialog.
        showLoading();
        try {
            frameAssets = getAssets().list("dalritia");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Assets are named syafanahijab1.hjb to syafanahijabN.hjb, where N is the number of
        // entries in the dalritia folder. Only the count of the listing is used.
        for (int i = 1; i < frameAssets.length + 1; i++) {
            try {
                // Each frame is written to its own temp file in the cache directory, marked for
                // deletion on exit, and decoded back from that file.
                File f = File.createTempFile("temp", "jpg", getCacheDir());
                f.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(f);
                byte[] bytes = new AssetDecryptor(this, app.getAssetKey()).decryptAsset("syafanahijab" + i +".hjb");
                fos.write(bytes);
                FileInputStream in = new FileInputStream(f);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                fos.close();
                gridItems.add(bitmap);
                adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        hideLoading();
        insertAdPlaceholders();
        configureAds();
    }

    private void insertAdPlaceholders() {
        // The bound is re-read after each insert, so placeholders keep landing every third slot.
        // For example, 5 frames give ads at 0, 3 and 6, in the order ad, frame, frame, ad, frame,
        // frame, ad, frame.
        for (int i = 0; i <= gridItems.size(); i += 3) {
            AdView adView = new AdView(this);
            adView.setVisibility(View.GONE);
            gridItems.add(i, adView);
        }
    }

    private void configureAds() {
        // Posted to the RecyclerView, so this runs later on the main thread, after onCreate's
        // setup has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= gridItems.size(); i += 3) {
                    final AdView adView = (AdView) gridItems.get(i);
                    // Size and unit must be set before loadAd, and loadAdAt visits only these same
                    // every-third indices.
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(getString(R.string.admob_banner));
                }
                // Load the first Native Express ad in the items list.
                loadAdAt(0);
            }
        });
    }

    private void showLoading() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading . . .");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        final InterstitialAd interstitialAd = app.getInterstitialAd();
        // The interstitial is shown only if isLoaded() returns true, but the activity finishes either
        // way.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity_grid_view);
        app = (Global) getApplication();
        app.init();
        gridItems= new ArrayList<>();
        // The adapter shares gridItems, so items added later appear once it is notified.
        adapter = new FrameAdapter(gridItems, this);
        recyclerView = findViewById(R.id.rvFrame);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadFrames();
    }
}
