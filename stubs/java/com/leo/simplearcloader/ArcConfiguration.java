// Stand-in for the SimpleArcLoader library's configuration: text and colours of the loader (one style only).
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    String text;
    int[] colors;

    public ArcConfiguration(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
