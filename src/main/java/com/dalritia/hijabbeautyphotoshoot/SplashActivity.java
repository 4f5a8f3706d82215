/*
 * Splash screen that starts loading the shared interstitial, waits 5000 ms, then opens the home
 * screen, showing the ad first if it has loaded by then. The delay runs on a Handler tied to the
 * main thread, and onDestroy clears its pending callbacks, so a destroyed splash never launches
 * the home screen.
 */
package com.dalritia.hijabbeautyphotoshoot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;

public class SplashActivity extends AppCompatActivity {
    Global app;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        app = (Global) getApplication();
        app.loadInterstitialAd();
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd iklan = app.getInterstitialAd();
                // The ad is shown only if it loaded within the 5000 ms. The home screen opens
                // after the ad closes, and the splash is finished in both branches so back does
                // not return to it.
                if (iklan.isLoaded()) {
                    iklan.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                    iklan.show();
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }

            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
