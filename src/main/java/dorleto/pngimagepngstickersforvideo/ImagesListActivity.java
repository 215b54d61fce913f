/*
 * Shows a two-column grid of images or GIFs built from a JSON list passed in the launching intent,
 * and loads an interstitial ad that it hands to the grid's adapter. onCreate parses the "list"
 * extra, reads its "data" array, and picks ImageListAdapter when the "check" extra is "image" and
 * GifAdapter for any other value. Views are fetched through findCachedViewById, which keeps a
 * per-activity map from id to view.
 */
package dorleto.pngimagepngstickersforvideo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImagesListActivity extends AppCompatActivity {


    public InterstitialAd interstitialAd;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);
        overridePendingTransition(R.xml.enter,R.xml.exit);

        // The ad starts loading here and the same instance goes to whichever adapter is built
        // below, so an adapter can receive it before loading has finished.
        interstitialAd = new InterstitialAd(this);
        final AdRequest adRequest = new AdRequest.Builder().build();
        final String intersetial =getString(R.string.intersetial);
        interstitialAd.setAdUnitId(intersetial);
        interstitialAd.loadAd(adRequest);

        JSONObject listJson;
        try {
            listJson = new JSONObject(this.getIntent().getStringExtra("list"));
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchanged as an unchecked throw, so it ends activity
            // creation instead of reaching the red alert further down.
            throw sneakyThrow(e);
        }
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.IdConstants.recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.Adapter adapter;
        try {
            // An empty "data" array sets no adapter, so the grid stays blank and no alert is
            // shown; a missing "data" key throws instead and lands in the catch below.
            if (listJson.getJSONArray("data").length() > 0) {
                // Calling equals on the literal means a missing "check" extra (null) does not
                // throw and falls through to GifAdapter.
                if ("image".equals(this.getIntent().getStringExtra("check"))){
                    adapter = new ImageListAdapter(listJson.getJSONArray("data"),interstitialAd);
                    recyclerView.setAdapter(adapter);
                }
                else {
                    adapter = new GifAdapter(listJson.getJSONArray("data"),interstitialAd);
                    recyclerView.setAdapter(adapter);
                }

            }
        } catch (Exception e) {
            // Any failure while reading the array or building an adapter ends here, leaving the
            // grid without an adapter.
            showAlert("Some Problem On Server Try After Some Time ");
        }

    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.xml.nathing, R.xml.exit);
    }

    public final void showAlert(String string) {
        // Shows a red toast for 2750 ms; the color is given as a hex string without a leading
        // hash.
        SuperActivityToast.create(this).setText(string).setDuration(2750).setFrame(2).setColor(PaletteUtils.getSolidColor("F44336")).setAnimations(4).show();
    }

    // Looks up a view by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        // A null from findViewById is stored as a null value, and get returns null again next
        // time, so ids with no view are looked up afresh on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the path end.
        throw (T) throwable;
    }
}
