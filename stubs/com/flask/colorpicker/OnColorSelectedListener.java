// A small stand-in written for this project for the colour picker dialog library, which no
// registry serves. Called by the stand-in dialog when a colour swatch is tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
