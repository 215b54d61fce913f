// Stand-in for the SimpleArcLoader library's view: draws an arc in its first colour while started.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SimpleArcLoader extends View {
    public enum STYLE { SIMPLE_ARC }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public SimpleArcLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
    }

    SimpleArcLoader(Context context, ArcConfiguration configuration) {
        this(context, (AttributeSet) null);
        if (configuration.colors != null && configuration.colors.length > 0) {
            paint.setColor(configuration.colors[0]);
        }
        running = true;
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running) {
            // A still 270-degree arc inset by 8 pixels; the library's loader turns while it runs.
            canvas.drawArc(new RectF(8, 8, getWidth() - 8, getHeight() - 8), 0, 270, false, paint);
        }
    }
}
