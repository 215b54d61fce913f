// Stand-in for the toast builder library's colour helper: a hex "RRGGBB" string to a colour int.
package com.c.a.a.a.a;

import android.graphics.Color;

public final class d {
    public static int a(String hex) {
        return Color.parseColor("#" + hex);
    }
}
