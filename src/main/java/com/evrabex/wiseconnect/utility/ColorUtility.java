package com.evrabex.wiseconnect.utility;

import android.support.v4.graphics.ColorUtils;

/**
 * Colour conversions for the colour operations.
 */
public class ColorUtility {

    /**
     * Hue, saturation and lightness of an ARGB colour, each from 0 to 1.
     */
    public static float[] colorToHsl(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // ColorUtils gives hue in degrees from 0 to 360, so 180 degrees becomes 0.5. Saturation
        // and lightness are already 0 to 1.
        hsl[0] = hsl[0] / 360f;
        return hsl;
    }
}
