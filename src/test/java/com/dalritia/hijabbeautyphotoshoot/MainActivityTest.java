/*
 * Robolectric checks of the main screen. They cover the promote banner and ad unit fetched from a
 * local HTTP server, and the loading dialog and toasts shown when that fetch fails or the device
 * is offline. They also cover the rate dialog that back raises, the storage permission request and
 * the more-apps search. Tests that need no server point the promote URL at a closed port so the
 * fetch fails.
 */
package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: promote banner, rate dialog, more apps, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Global app = (Global) RuntimeEnvironment.getApplication();

    /**
     * Glide may wrap the shown image in a TransitionDrawable to fade it in; the last layer is the
     * image it fades to.
     */
    private static Drawable lastLayer(Drawable drawable) {
        return drawable instanceof TransitionDrawable
                ? ((TransitionDrawable) drawable).getDrawable(((TransitionDrawable) drawable).getNumberOfLayers() - 1)
                : drawable;
    }

    @Test
    public void promoteBannerComesFromTheServer() throws Exception {
        HttpServer server = Screens.startPromoteServer(app);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The banner arrives asynchronously, so the test polls until Glide's drawable is on
            // top.
            ImageView promote = main.findViewById(R.id.ivpromote_full);
            // the placeholder and error image are resource drawables; Glide's own is the served one
            Screens.waitFor(() -> lastLayer(promote.getDrawable()) instanceof GlideBitmapDrawable);

            // The server's reply also sets the interstitial ad unit in Global's private adId.
            // loadInterstitialAd then uses that unit instead of the default.
            assertEquals("ca-app-pub-0000000000000000/0000000003", ReflectionHelpers.getField(app, "adId"));
            // The loading dialog is gone once the banner is in.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            promote.performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The tap opens the store page the server named.
            assertEquals("market://details?id=com.example.promoted", store.getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedPromoteToastsAndHidesTheLoadingDialog() throws Exception {
        // Nothing listens on port 1, so the request is refused.
        Screens.setPromoteUrl(app, "http://127.0.0.1:1/");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);

        Screens.waitFor(() -> "Check your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }

    @Test
    public void backAsksForARatingInTheNetworkCountrysLanguage() {
        Screens.setPromoteUrl(app, "http://127.0.0.1:1/");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The rate message follows the network country: "id" gets str_rate_id, and "us" gets the
        // default str_rate.
        shadowOf(telephony).setNetworkCountryIso("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_rate_id), shadowOf(rate).getMessage().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive opens this app's own store page.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(telephony).setNetworkCountryIso("us");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_rate), shadowOf(rate).getMessage().toString());

        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative lets the screen finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineWarnsAndExitsOnASecondBack() {
        MainActivity main = Screens.offlineMainScreen(app);
        // When offline, a toast is shown instead of the promote fetch, so no loading dialog is
        // made.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // The first back only warns; the second one finishes.
        assertEquals("Press Again To Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionDeniedForGoodIsNotAskedAgain() {
        Screens.setPromoteUrl(app, "http://127.0.0.1:1/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // 201 is the code the screen uses for the storage request, and onRequestPermissionsResult
        // is fed that same code back.
        assertEquals(201, asked.requestCode);

        // "don't ask again" leaves no rationale to show; a new request would be refused at once
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], false);
        main.onRequestPermissionsResult(201, read, new int[]{PackageManager.PERMISSION_DENIED});
        // The same object means no new request was made.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void moreAppsSearchesTheStoreForTheDeveloperOrTheWebWithoutAStore() {
        MainActivity main = Screens.offlineMainScreen(app);
        // Without checkActivities, any intent starts whether or not something resolves it, so the
        // market search goes out.
        main.selectMore(null);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:" + app.getString(R.string.developerName), search.getDataString());

        // From here an intent with no matching activity does not start. With no store app, the
        // screen must fall back to the web search, for which a browser is registered.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=pub:" + app.getString(R.string.developerName)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.selectMore(null);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
