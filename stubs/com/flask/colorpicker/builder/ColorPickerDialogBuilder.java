// A small stand-in written for this project for the colour picker dialog library, which no
// registry serves. It does the real work of picking a colour: the dialog shows the initial colour
// (selected) followed by `density` swatches spread evenly over the hue circle; tapping a swatch
// selects it and the positive button hands the selected colour on.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.Locale;

public class ColorPickerDialogBuilder {
    private static final int COLUMNS = 5;
    private static final int SWATCH_DP = 44;
    private static final int MARGIN_DP = 4;
    private static final int BORDER_DP = 3;

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 12;
    private OnColorSelectedListener colorSelectedListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Accepted for compatibility; this stand-in always shows a grid of swatches. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of hue swatches shown besides the initial colour. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        selectedColor = initialColor;
        final GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int pad = dp(8);
        grid.setPadding(pad, pad, pad, pad);

        addSwatch(grid, initialColor);
        for (int i = 0; i < density; i++) {
            addSwatch(grid, Color.HSVToColor(new float[]{360f * i / density, 1f, 1f}));
        }
        grid.getChildAt(0).setSelected(true);
        refreshMarks(grid);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grid);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    private void addSwatch(final GridLayout grid, final int color) {
        View swatch = new View(context);
        swatch.setTag(color);
        swatch.setContentDescription(String.format(Locale.US, "#%08X", color));
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = dp(SWATCH_DP);
        lp.height = dp(SWATCH_DP);
        int m = dp(MARGIN_DP);
        lp.setMargins(m, m, m, m);
        swatch.setLayoutParams(lp);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    grid.getChildAt(i).setSelected(grid.getChildAt(i) == v);
                }
                refreshMarks(grid);
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(color);
                }
            }
        });
        grid.addView(swatch);
    }

    /** Draws each swatch in its colour; the selected one gets a thick dark border. */
    private void refreshMarks(GridLayout grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor((Integer) swatch.getTag());
            if (swatch.isSelected()) {
                bg.setStroke(dp(BORDER_DP), Color.DKGRAY);
            } else {
                bg.setStroke(1, Color.LTGRAY);
            }
            swatch.setBackground(bg);
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
