/*
 * Shows a color wheel inside an alert dialog, starting from the given initial color. When OK is
 * pressed, it passes the wheel's current color to the caller's listener. Cancel dismisses without
 * calling the listener, and both buttons share one click handler that switches on the button id.
 */
package com.dalritia.hijabbeautyphotoshoot.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {

    private final OnColorSelectedListener listener;
    private ColorWheelView colorWheel;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);

        // The listener must be non-null, because the OK branch calls it with no check.
        this.listener = listener;

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorWheel = new ColorWheelView(context);
        colorWheel.setColor(initialColor);
        layout.addView(colorWheel, params);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), clickListener);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), clickListener);

        setView(layout);
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to setButton.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case BUTTON_POSITIVE:
                    int color = colorWheel.getColor();

                    listener.onColorSelected(color);
                    break;

                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
}
