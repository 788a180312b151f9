package com.flask.colorpicker;

/** Stand-in for QuadFlask colorpicker's listener of the same name (the library is not served). */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
