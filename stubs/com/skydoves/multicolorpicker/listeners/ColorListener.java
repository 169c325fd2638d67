/*
 * Stand-in for Multi-ColorPicker's ColorListener (com.github.skydoves:multicolorpicker; not served
 * by any registry here): told the colour under a selector each time it is moved.
 */
package com.skydoves.multicolorpicker.listeners;

import com.skydoves.multicolorpicker.ColorEnvelope;

public interface ColorListener {
    void onColorSelected(ColorEnvelope colorEnvelope);
}
