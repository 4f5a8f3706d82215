package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import promote.PromoteServer;

/** What the tests share: waiting on the main looper, and the promote stand-in. */
final class Waits {
    private Waits() {
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Points the app's promote setting at the address. */
    static void setPromoteUrl(Context context, String url) {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("promote_url", url).commit();
    }

    /** Starts the promote stand-in on a free port and points the app at it. */
    static HttpServer startPromoteServer(Context context) throws Exception {
        HttpServer server = PromoteServer.start(0);
        setPromoteUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + PromoteServer.PATH);
        return server;
    }
}
