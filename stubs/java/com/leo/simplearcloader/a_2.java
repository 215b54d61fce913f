// Stand-in for the SimpleArcLoader library's configuration: style, text and colours of the loader.
package com.leo.simplearcloader;

import android.content.Context;

public class a_2 {
    SimpleArcLoader.b_2 style;
    String text;
    int[] colors;

    public a_2(Context context) {
    }

    public void a(SimpleArcLoader.b_2 style) {
        this.style = style;
    }

    public void a(String text) {
        this.text = text;
    }

    public void a(int[] colors) {
        this.colors = colors;
    }
}
