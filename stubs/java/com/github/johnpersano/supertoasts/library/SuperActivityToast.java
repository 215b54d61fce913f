// Stand-in for the SuperToasts library's SuperActivityToast: a plain Android toast with its text on the given colour.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

public final class SuperActivityToast {
    private final Context context;
    private CharSequence text = "";
    private int millis;
    private int color = Color.DKGRAY;

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int millis) {
        this.millis = millis;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        this.color = color;
        return this;
    }

    // The frame and animations of the library's toast: a plain toast has one look.
    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
        // Only two lengths here: more than 2000 ms shows a long toast, anything else a short one,
        // whereas the library keeps its toast up for the milliseconds set.
        Toast toast = Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
        toast.show();
    }
}
