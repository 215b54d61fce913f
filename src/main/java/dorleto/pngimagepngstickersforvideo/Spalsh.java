/*
 * Shows a full-screen splash that plays the zoomout animation on the logo, then after 2000 ms
 * opens FirstActivity and finishes itself so back does not return to it. The delay field drives
 * both the animation cap and the handler's timer.
 */
package dorleto.pngimagepngstickersforvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.HashMap;

public final class Spalsh extends AppCompatActivity {
    /**
     * 2 * 1000 = 2000 ms.
     */
    private final int splashDelayMillis = 2 * 1000;
    private HashMap<Integer, View> viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // Applied after setContentView, so the window switches to full screen once the layout is
        // set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        // Caps the zoom animation at the splash delay so it ends by the time the next screen opens.
        anim.restrictDuration(splashDelayMillis);
        ImageView img = (ImageView) this.findCachedViewById(ResourceIds.IdConstants.splashlogo);
        img.startAnimation(anim);
        // A Handler created on the UI thread posts to that thread's looper, so run executes on the
        // main thread once splashDelayMillis has passed.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                Intent intent = new Intent(Spalsh.this, FirstActivity.class);
                Spalsh.this.startActivity(intent);
                // Finishing after startActivity removes the splash from the back stack.
                Spalsh.this.finish();
            }
        }, splashDelayMillis);
    }

    // Looks up a view by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            // A null from findViewById is cached as a null value and gets looked up again on the
            // next call.
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
