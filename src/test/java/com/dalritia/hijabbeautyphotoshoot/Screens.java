package com.dalritia.hijabbeautyphotoshoot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import promote.PromoteServer;

/** What the tests share to drive the screens: waits, touches, shown pictures, the promote stand-in. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. Idling the main looper runs whatever other
        // threads posted to it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test when the wait ran out.
        assertTrue(condition.getAsBoolean());
    }

    /** A one-finger touch at (x, y). */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event goes through the view's own
        // touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A two-finger touch, at (x0, y0) and (x1, y1). */
    static void touch(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pointers[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // Both pointers share the one action. Pointer actions such as ACTION_POINTER_DOWN must
        // carry the pointer's index in it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The bitmap that an ImageView of the activity shows. */
    static Bitmap shown(Activity activity, int id) {
        // Throws if the view is missing or its drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Writes a PNG of one colour, as a gallery's image file. */
    static File writePng(File file, int width, int height, int argb) throws IOException {
        // TYPE_INT_ARGB keeps the alpha byte, so 0xFF4CAF50 stays fully opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The main screen, offline (so it asks no promote server) and allowed to read the gallery. */
    static MainActivity offlineMainScreen(Context context) {
        // Set before the activity is built, so its setup already sees no network and the granted
        // permission.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Points the app's promote setting at the address. */
    static void setPromoteUrl(Context context, String url) {
        // commit writes before returning, so the value is in place before the next screen is
        // built.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("promote_url", url).commit();
    }

    /** Starts the promote stand-in on a free port and points the app at it. */
    static HttpServer startPromoteServer(Context context) throws Exception {
        // Port 0 lets the system choose a free port, and the URL uses the port actually bound.
        // Callers must stop the server.
        HttpServer server = PromoteServer.start(0);
        setPromoteUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + PromoteServer.PATH);
        return server;
    }
}
