// Stand-in for the SimpleArcLoader library's configuration: text and colours of the loader (one style only).
package com.leo.simplearcloader;

import android.content.Context;

public class a_2 {
    String text;
    int[] colors;

    public a_2(Context context) {
    }

    public void a(SimpleArcLoader.b_2 style) {
    }

    public void a(String text) {
        this.text = text;
    }

    public void a(int[] colors) {
        this.colors = colors;
    }
}
