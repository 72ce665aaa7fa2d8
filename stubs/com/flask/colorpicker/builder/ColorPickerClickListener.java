// A small stand-in written for this project for the colour picker dialog library, which no
// registry serves. Called by the stand-in dialog's positive button with the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
