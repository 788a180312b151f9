/*
 * Modal colour picker: withColor and withListener are set before showing; onCreate puts the stored
 * colour into the picker and keeps color updated on each change. The positive button reports the
 * picker's selected colour to the listener and dismisses, the negative button only dismisses, and
 * touching outside does not cancel.
 */
package com.evlalix.fotocollage.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.asterplay.photocollage.R;
import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialog extends Dialog {

    protected OnColorSelectedListener listener;
    private int color;
    private ColorPickerView colorPicker;

    public ColorPickerDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    private void onPositiveClick(View view) {
        // Reads the colour from the picker, not from the color field, and skips the report when no
        // listener was set.
        if (listener != null) listener.onColorSelected(colorPicker.getSelectedColor());
        dismiss();
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    private void setColor(int color) {
        this.color = color;
    }

    public ColorPickerDialog withColor(int color) {
        this.color = color;
        return this;
    }

    public ColorPickerDialog withListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_colorpicker);
        setCanceledOnTouchOutside(false);
        ColorPickerDialog dialog = this;
        ((Button) findViewById(R.id.positive)).setOnClickListener(view -> dialog.onPositiveClick(view));
        ((Button) findViewById(R.id.negative)).setOnClickListener(view -> dialog.onNegativeClick(view));

        colorPicker = findViewById(R.id.color_picker_view);
        colorPicker.addOnColorChangedListener(colorInt -> dialog.setColor(colorInt));
        // Runs after the change listener is added, so color is updated by that listener too.
        colorPicker.setColor(color, true);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

}
