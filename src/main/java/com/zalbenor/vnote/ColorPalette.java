/*
 * Holds a process-wide list of ColorSwatch values built from a flat integer table, read three
 * entries at a time as red, green and blue. Callers call getInstance first, which rebuilds the
 * static list on every call, and then getColors to read that list.
 */
package com.zalbenor.vnote;

import com.zalbenor.vnote.objects.ColorSwatch;

import java.util.ArrayList;

public class ColorPalette {

    private static ColorPalette instance;
    private static int[] colorData = new int[]{20, 0, 185, 95, 39, 84, 119, 214, 34, 156, 174,
            62, 36, 70, 178, 167, 33, 158, 246, 161, 19, 210, 19, 159, 82,
            19, 126, 202, 59, 43, 10, 190, 129, 115, 44, 58, 141, 51, 185,
            233, 62, 106, 79, 204, 224, 187, 221, 21, 50, 146, 194, 49, 87,
            246, 71, 79, 30, 79, 164, 71, 73, 194, 149, 238, 50, 51, 28,
            146, 184, 168, 240, 44, 114, 117, 250, 121, 197, 211, 152, 104,
            102
    };
    private static ArrayList<ColorSwatch> colors;

    private ColorPalette() {
    }

    public static ColorPalette getInstance() {

        if (instance == null) {
            instance = new ColorPalette();
        }
        colors = new ArrayList<>();
        loadColors();
        return instance;
    }

    public static ArrayList<ColorSwatch> getColors() {
        return colors;
    }

    // Every three consecutive values form one RGB color
    private static void loadColors() {
        // The bound of length minus two stops the loop before a trailing one or two values could
        // form an incomplete swatch.
        for (int i = 0; i < colorData.length - 2; i += 3) {
            colors.add(new ColorSwatch(colorData[i], colorData[i + 1], colorData[i + 2]));
        }
    }

}
