/*
 * Draws an HSV color picker with three parts: a hue and saturation disk in the center, a right
 * half-ring that picks value, and a left half-ring filled with the current color. onSizeChanged
 * derives every radius from the width and prebuilds the disk bitmap and both ring paths. onDraw
 * paints these and the markers from the shared hsv array, and onTouchEvent writes into that array
 * and then redraws. onSizeChanged must run before onDraw, since onDraw uses hueBitmap and the
 * paths built there.
 */
package com.dalritia.hijabbeautyphotoshoot.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheelView extends View {

    private final int edgePaddingPercent = 2;
    private final int innerGapPercent = 5;
    private final int ringWidthPercent = 10;
    private final int indicatorPercent = 4;
    /**
     * The current color as hue in degrees plus saturation and value in 0..1; drawing, touch,
     * getColor and saved state all read or write this one array.
     */
    private float hsv[] = {0f, 0f, 1f};

    private Paint wheelPaint;
    private Paint borderPaint;
    private Paint linePaint;
    private Paint shadePaint;
    private Paint colorPaint;
    private Paint trianglePaint;

    private int wheelRadius;
    private int outerRadius;
    private int innerRadius;
    private int ringWidth;

    private int innerGap;
    private int indicatorLength;
    private int edgePadding;

    private Path colorRingPath;
    private Path valueRingPath;
    private Path trianglePath;
    private RectF outerRect;
    private RectF innerRect;
    private RectF thumbRect;
    private Matrix rotationMatrix;
    private Bitmap hueBitmap;

    public ColorWheelView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Paints a disk of radius wheelRadius onto a square bitmap. A sweep of hues is composed with a
     * radial fade from opaque white at the center to transparent at the rim, so saturation grows
     * with distance from the center.
     */
    private Bitmap createHueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int colors[] = new int[13];
        float hueArr[] = {0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            // At angle θ clockwise from 3 o'clock, the hue is 180+θ: i=0 puts hue 180 at the right
            // and i=3 puts hue 270 at the bottom, which matches what onTouchEvent assigns there.
            hueArr[0] = (180 + (i * 30)) % 360;
            colors[i] = Color.HSVToColor(hueArr);
        }

        colors[12] = colors[0];

        SweepGradient rainbow = new SweepGradient(width / 2, height / 2, colors, null);
        RadialGradient radial = new RadialGradient(width / 2, height / 2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader compose = new ComposeShader(rainbow, radial, PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(compose);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);

        return bitmap;
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setARGB(128, 0, 0, 0);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        trianglePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);
        shadePaint.setDither(true);

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);

        colorRingPath = new Path();
        valueRingPath = new Path();
        trianglePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        thumbRect = new RectF();
    }

    /**
     * Draws a small triangle with its apex on the outer radius at the value's angle and its base
     * indicatorLength further out, filled with the current color and then outlined in black.
     */
    private void drawIndicator(Canvas canvas) {
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;

        // Value maps onto a half-turn: 0 gives -π/2 (top), 0.5 gives 0 (right) and 1 gives π/2
        // (bottom), the mapping that onTouchEvent inverts.
        double a = ((hsv[2] - 0.5f) * Math.PI);
        double indicatorHalfAngle = 0.032724923474893676;
        double aCCW = (a + indicatorHalfAngle);
        double aCW = (a - indicatorHalfAngle);

        double xA = outerRadius * Math.cos(a);
        double yA = outerRadius * Math.sin(a);
        double xCCW = (outerRadius + indicatorLength) * Math.cos(aCCW);
        double yCCW = (outerRadius + indicatorLength) * Math.sin(aCCW);
        double xCW = (outerRadius + indicatorLength) * Math.cos(aCW);
        double yCW = (outerRadius + indicatorLength) * Math.sin(aCW);

        trianglePath.reset();
        trianglePath.moveTo((float) xA + x0, (float) yA + y0);
        trianglePath.lineTo((float) xCCW + x0, (float) yCCW + y0);
        trianglePath.lineTo((float) xCW + x0, (float) yCW + y0);
        trianglePath.lineTo((float) xA + x0, (float) yA + y0);

        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(0xFF000000);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;

        canvas.drawBitmap(hueBitmap, x0 - wheelRadius, y0 - wheelRadius, null);

        colorPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(colorRingPath, colorPaint);

        float hueHSV[] = {hsv[0], hsv[1], 1f};
        // The stops black, full-value current hue and white sit at 0, 0.5 and 1 of a full turn.
        // Rotating by 270° moves black to the top, so the right half-ring runs from black at the
        // top to the full-value color at the bottom.
        SweepGradient sweep = new SweepGradient(x0, y0, new int[]{0xFF000000, Color.HSVToColor(hueHSV), 0xFFFFFFFF}, null);
        sweep.setLocalMatrix(rotationMatrix);
        shadePaint.setShader(sweep);
        canvas.drawPath(valueRingPath, shadePaint);

        // Inverts the touch mapping: hue 180+θ with negated cos and sin places the thumb at angle
        // θ, saturation·wheelRadius from the center. For example, hue 180 with saturation 0.5
        // gives (x0 + 0.5·wheelRadius, y0).
        float pointerAngleHue = (float) Math.toRadians(hsv[0]);
        int x1 = ((int) (-Math.cos(pointerAngleHue) * hsv[1] * wheelRadius)) + x0;
        int y1 = ((int) (-Math.sin(pointerAngleHue) * hsv[1] * wheelRadius)) + y0;
        float thumbSize = 0.075f * wheelRadius;
        float thumbLeft = (int) (x1 - thumbSize / 2);
        float thumbTop = (int) (y1 - thumbSize / 2);
        thumbRect.set(thumbLeft, thumbTop, thumbLeft + thumbSize, thumbTop + thumbSize);
        canvas.drawOval(thumbRect, borderPaint);

        // The gray of the line has value 1 minus the current value, so it is light where the ring
        // is dark and dark where the ring is light.
        linePaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 1f - hsv[2]}));

        double valueRadial = ((hsv[2] - 0.5f) * Math.PI);

        float valueRadialSin = ((float) Math.sin(valueRadial));
        float valueRadialCos = ((float) Math.cos(valueRadial));
        canvas.drawLine((innerRadius * valueRadialCos) + x0, (innerRadius * valueRadialSin) + y0,
                (outerRadius * valueRadialCos) + x0, (outerRadius * valueRadialSin) + y0, linePaint);
        // Below 25 pixels of width, 4 percent rounds down to 0 in integer math and the triangle is
        // skipped.
        if (indicatorLength > 0) {
            drawIndicator(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square from the smaller spec size, so onSizeChanged can treat the width as the
        // diameter.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            hsv = bundle.getFloatArray("color");
            state = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        int x0 = width / 2;
        int y0 = height / 2;

        // Every size is an integer percentage of the width. For width 500 this gives gap 25,
        // padding 10, indicator 20 and ring 50, then outer radius 250-10-20=220, inner radius 170
        // and disk radius 145, so the hue bitmap is 290 pixels square.
        innerGap = (innerGapPercent * width) / 100;
        edgePadding = (edgePaddingPercent * width) / 100;
        indicatorLength = (indicatorPercent * width) / 100;
        ringWidth = (ringWidthPercent * width) / 100;

        outerRadius = x0 - edgePadding - indicatorLength;
        innerRadius = outerRadius - ringWidth;
        wheelRadius = innerRadius - innerGap;

        outerRect.set(x0 - outerRadius, y0 - outerRadius, x0 + outerRadius, y0 + outerRadius);
        innerRect.set(x0 - innerRadius, y0 - innerRadius, x0 + innerRadius, y0 + innerRadius);

        hueBitmap = createHueBitmap(wheelRadius * 2, wheelRadius * 2);

        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270f, x0, y0);

        colorRingPath.reset();
        // Arc angles run clockwise from 3 o'clock. The outer arc goes counterclockwise from the
        // top to the bottom, and the inner arc returns through the left, closing the left
        // half-ring used as the swatch.
        colorRingPath.arcTo(outerRect, 270f, -180f);
        colorRingPath.arcTo(innerRect, 90f, 180f);
        valueRingPath.reset();
        // Mirrors the swatch: the outer arc runs clockwise from the top through the right to the
        // bottom, then the inner arc comes back, forming the value ring.
        valueRingPath.arcTo(outerRect, 270f, 180f);
        valueRingPath.arcTo(innerRect, 90f, -180f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            int x1 = x - getWidth() / 2;
            int y1 = y - getHeight() / 2;

            // Distance from the center picks the target. Inside the disk the touch sets hue and
            // saturation. In the right half at or beyond the inner radius it sets value. Any other
            // touch is consumed with no change.
            double d = Math.sqrt((x1 * x1) + (y1 * y1));

            if (d <= wheelRadius) {

                double pointerAngle = Math.toDegrees(Math.atan2(y1, x1));

                // With y pointing down, atan2 yields the clockwise angle in -180..180, so hue
                // falls in 0..360. A touch straight right gives angle 0 and hue 180.
                hsv[0] = (float) (pointerAngle + 180.0);
                hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));

            } else if ((x >= getWidth() / 2) && (d >= innerRadius)) {
                // The top of the ring gives atan2 -π/2 and value 0, straight right gives 0.5, and
                // the bottom gives 1.
                double value = (Math.atan2(y1, x1) / Math.PI) + 0.5;

                hsv[2] = ((float) Math.max(0f, Math.min(1f, value)));
            } else {
                return true;
            }

            invalidate();

            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setColor(int color) {///this method sets color...but doesn't calls onDraw() method
        Color.colorToHSV(color, hsv);
    }
}
