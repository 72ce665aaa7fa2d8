// A small stand-in written for this project for the colour picker dialog library, which no
// registry serves. Only the wheel-type enum is needed here; the stand-in dialog (see
// builder/ColorPickerDialogBuilder) does the real work of picking a colour.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorPickerView() {
    }
}
