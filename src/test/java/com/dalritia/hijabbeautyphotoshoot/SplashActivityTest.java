package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalritia.hijabbeautyphotoshoot.pip.Global;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The app's start: the splash screen, then the main screen with the promote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensMainScreenThroughTheInterstitialAfterFiveSeconds() throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        HttpServer server = Screens.startPromoteServer(app);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 4900 ms leaves the clock just short of the five-second delay; the next 200 ms bring
            // it to 5100, past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals(null, shadowOf(splash).getNextStartedActivity());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertFalse("shown, so no longer loaded", app.getInterstitialAd().isLoaded());

            Robolectric.buildActivity(MainActivity.class, next).setup();
            Screens.waitFor(() -> "ca-app-pub-0000000000000000/0000000003".equals(ReflectionHelpers.getField(app, "adId")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void leavingBeforeFiveSecondsOpensNothing() {
        Global app = (Global) RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back press and a full teardown happen before the delay; idling six seconds then covers
        // the timer, so a callback that still fired would show up as a started activity.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // The stub clears loaded only in show(), so a still-loaded ad proves it was never shown.
        assertTrue("not shown", app.getInterstitialAd().isLoaded());
    }
}
