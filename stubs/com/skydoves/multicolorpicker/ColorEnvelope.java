/*
 * Stand-in for Multi-ColorPicker's ColorEnvelope (com.github.skydoves:multicolorpicker; not served by
 * any registry here): the colour picked from the palette.
 */
package com.skydoves.multicolorpicker;

public class ColorEnvelope {

    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    /** The palette pixel, as ARGB. */
    public int getColor() {
        return color;
    }
}
