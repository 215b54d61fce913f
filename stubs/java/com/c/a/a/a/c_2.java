// Stand-in for the coloured toast builder library: a plain Android toast with its text on the given colour.
package com.c.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

public final class c_2 {
    private final Context context;
    private CharSequence text = "";
    private int millis;
    private int color = Color.DKGRAY;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public c_2 a(CharSequence text) {
        this.text = text;
        return this;
    }

    public c_2 a(int millis) {
        this.millis = millis;
        return this;
    }

    public c_2 b(int color) {
        this.color = color;
        return this;
    }

    // c (position) and d (style) of the library's builder: a plain toast has one look.
    public c_2 c(int position) {
        return this;
    }

    public c_2 d(int style) {
        return this;
    }

    public void n() {
        Toast toast = Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
        toast.show();
    }
}
