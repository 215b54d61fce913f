// Stand-in for the SuperToasts library's PaletteUtils: a hex "RRGGBB" string to a colour int.
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public final class PaletteUtils {
    public static int getSolidColor(String hex) {
        return Color.parseColor("#" + hex);
    }
}
