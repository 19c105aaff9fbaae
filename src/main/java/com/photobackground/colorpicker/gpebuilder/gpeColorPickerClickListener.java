/*
 * Receives the positive-button press with the chosen colour and an array of colours.
 */
package com.photobackground.colorpicker.gpebuilder;

import android.content.DialogInterface;

public interface gpeColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
