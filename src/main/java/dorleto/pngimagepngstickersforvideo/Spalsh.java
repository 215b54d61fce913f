package dorleto.pngimagepngstickersforvideo;

import android.content.Context;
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

/**
 * Launch screen. It animates the logo, then hands over to FirstActivity after splashDelayMillis.
 */
public final class Spalsh extends AppCompatActivity {
    /**
     * 2 * 1000 = 2000 ms. restrictDuration below uses the same 2000, so change both together.
     */
    private final int splashDelayMillis = 2 * 1000;
    private HashMap viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Animation anim = AnimationUtils.loadAnimation((Context) this, R.anim.zoomout);
        // Caps the zoom animation at 2000 ms so it ends by the time the next screen opens.
        anim.restrictDuration(2000L);
        ImageView img = (ImageView) this.findCachedViewById(ResourceIds.IdConstants.splashlogo);
        img.startAnimation(anim);
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            public final void run() {
                Intent intent = new Intent((Context) Spalsh.this, FirstActivity.class);
                Spalsh.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so back from FirstActivity
                // does not return here.
                Spalsh.this.finish();
            }
        })  , (long) this.splashDelayMillis);
    }

    // Looks up a view by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
