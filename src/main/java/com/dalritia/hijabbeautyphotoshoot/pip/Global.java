package com.dalritia.hijabbeautyphotoshoot.pip;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalritia.hijabbeautyphotoshoot.R;

/**
 * The application: holds the interstitial ad and the pictures that the screens hand on to each
 * other.
 */
public class Global extends Application {
    /**
     * These live as long as the process. Screens read the bitmaps from here after the next one
     * starts, rather than passing them in intents, and each stays until replaced.
     */
    private InterstitialAd interstitialAd;
    private String adId;
    private String assetKey;
    private Bitmap photoBitmap;
    private Bitmap frameBitmap;
    private Bitmap selectedBitmap;

    /** Loads a new interstitial for the ad unit that setAdId gave, else the default unit. */
    public void loadInterstitialAd() {
        // Each call replaces the previous ad, so an InterstitialAd got earlier from
        // getInterstitialAd is no longer the one held here.
        interstitialAd = new InterstitialAd(this);
        // adId stays null until setAdId runs.
        interstitialAd.setAdUnitId(adId != null ? adId : getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** Readies the key of the frames in assets/dalritia; the pictures stay as they are. */
    public void init() {
        // getAssetKey returns null until this has run.
        assetKey = getString(R.string.asset_key);
    }

    public String getAssetKey() {
        return assetKey;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public void setSelectedBitmap(Bitmap selectedBitmap) {
        this.selectedBitmap = selectedBitmap;
    }
}
