/*
 * Tests the colour wheel view and the dialog that wraps it, on a wheel measured to a fixed 500 px
 * square so that touch points map to known rings. Touches in the central disc set hue and
 * saturation, and the right-hand ring sets value. The left ring and the gap between disc and ring
 * are checked to change nothing. The dialog tests check that only the positive button reports a
 * colour to the listener. The state test checks that a colour survives a save and restore keyed by
 * view id.
 */
package com.dalritia.hijabbeautyphotoshoot.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The colour picker: the wheel's touch areas, its dialog's buttons, its saved state. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    /** A 500 px wheel: outer ring radius 220, inner ring radius 170, disc radius 145. */
    private static ColorWheelView wheel() {
        // An exact 500 px measure and layout put the centre at (250, 250); the radii in the doc
        // comment follow from that size.
        ColorWheelView wheel = new ColorWheelView(RuntimeEnvironment.getApplication());
        int size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        wheel.measure(size, size);
        wheel.layout(0, 0, 500, 500);
        return wheel;
    }

    private static void touch(View wheel, float x, float y) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static float[] hsv(ColorWheelView wheel) {
        float[] hsv = new float[3];
        Color.colorToHSV(wheel.getColor(), hsv);
        return hsv;
    }

    /**
     * The dialog builds its own view tree, so the wheel is found depth first; a view that is not a
     * ViewGroup ends the loop at once, and null means no wheel below it.
     */
    private static ColorWheelView wheelOf(View view) {
        if (view instanceof ColorWheelView) {
            return (ColorWheelView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorWheelView found = wheelOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void touchesSetHueAndSaturationInTheDiscAndValueOnTheRightRing() {
        ColorWheelView wheel = wheel();
        // 144 px right of centre lies just inside the 145 px disc, so saturation is near 1; the
        // right edge of the disc gives hue 180.
        touch(wheel, 250 + 144, 250);
        assertEquals(180f, hsv(wheel)[0], 1f);
        assertEquals(1f, hsv(wheel)[1], 0.02f);
        assertEquals(1f, hsv(wheel)[2], 0.01f);

        // 195 px is halfway between the ring radii 170 and 220, matching the asserted value of
        // 0.5, while hue stays at 180.
        touch(wheel, 250 + 195, 250);
        assertEquals(0.5f, hsv(wheel)[2], 0.01f);
        assertEquals(180f, hsv(wheel)[0], 1f);

        int before = wheel.getColor();
        // 195 px left lands on the left ring, and 160 px right lands in the gap between disc (145)
        // and ring (170).
        touch(wheel, 250 - 195, 250);
        touch(wheel, 250 + 160, 250);
        assertEquals("the left ring and the gap change nothing", before, wheel.getColor());
    }

    @Test
    public void okReportsTheWheelsColourAndCancelReportsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> reported = new ArrayList<>();
        ColorPickerDialog.OnColorSelectedListener listener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                reported.add(color);
            }
        };
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.RED, listener);
        dialog.show();
        ColorWheelView wheel = wheelOf(dialog.getWindow().getDecorView());
        assertEquals(Color.RED, wheel.getColor());
        // Touching the centre of the disc moves the colour away from the starting red.
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        assertNotEquals(Color.RED, wheel.getColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handling is posted to the main looper, so idling runs it before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(wheel.getColor()), reported);

        ColorPickerDialog cancelled = new ColorPickerDialog(activity, Color.BLUE, listener);
        cancelled.show();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one: cancel reported nothing and dismissed the dialog.
        assertEquals(1, reported.size());
        assertFalse(cancelled.isShowing());
    }

    @Test
    public void colourSurvivesSavedInstanceState() {
        ColorWheelView wheel = wheel();
        // saveHierarchyState skips views without an id, so both wheels need the same id for the
        // state to be saved and then found.
        wheel.setId(7);
        wheel.setColor(0xFF3366CC);
        SparseArray<Parcelable> state = new SparseArray<>();
        wheel.saveHierarchyState(state);

        ColorWheelView restored = wheel();
        restored.setId(7);
        restored.restoreHierarchyState(state);
        assertEquals(wheel.getColor(), restored.getColor());
        // This keeps the equality from passing merely because both wheels were left at white.
        assertNotEquals(Color.WHITE, restored.getColor());
    }
}
