package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

    /** Writes a PNG of one colour, as a gallery's image file. */
    static File writePng(File file, int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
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
