/*
 * Builds a "More Apps" screen: it fetches a JSON app list with Volley from a URL held in a string
 * resource, drops the entry whose "packeg" equals this app's package, and shows the rest in a
 * three-column grid through AppListAdapter. The yes button opens the developer page in the store,
 * rateus opens this app's store page, and the no button ends the process. Back needs two presses
 * within 3.5 seconds to end the process; the action bar's up arrow only closes this screen.
 */
package dorleto.pngimagepngstickersforvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jetbrains.anko.ToastsKt;

public final class ListApp extends AppCompatActivity {
    /**
     * 3.5f * 1000 gives 3500 ms, the window in which a second back press counts as confirmation.
     */
    private final long exitDelayMillis = (long) (3.5f * 1000);
    /**
     * Starts at 0, so the first press always differs from it by far more than 3500 ms and only
     * shows the toast.
     */
    private long lastBackPressMillis;
    /**
     * Built once in onCreate so that the second back press can cancel the very toast the first
     * press showed.
     */
    private Toast exitToast;
    private HashMap<Integer, View> viewCache;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_app);


        overridePendingTransition(R.xml.backanim, R.xml.nathing);
        exitToast = Toast.makeText(getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);

        // Any exception in this block skips its remaining lines; for example a null action bar
        // throws before the layout manager is set.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("More Apps");
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.IdConstants.recyclerView);
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(mLayoutManager);
        } catch (NullPointerException e) {
            ToastsKt.toast(this, "Error while Requesting");
        } catch (IllegalArgumentException e) {
            ToastsKt.toast(this, "Error while Requesting");
        } catch (Exception e) {
            ToastsKt.toast(this, "Error while Requesting");
        }
        try {
            final String URL_Applist = getString(R.string.applist);
            // The request runs asynchronously and Volley delivers the listener on the main thread,
            // so the adapter is set from the UI thread after onCreate has returned.
            Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET, URL_Applist, null, new Response.Listener<JSONObject>() {
                public final void onResponse(JSONObject response) {
                    try {
                        JSONArray list = response.getJSONArray("applist");
                        JSONArray temp = new JSONArray();
                        for (int i = 0; i < list.length(); i++) {
                            // Every entry must carry a "packeg" key; one missing key makes get
                            // throw JSONException, and the whole list is then left unshown.
                            if (!list.getJSONObject(i).get("packeg").equals("dorleto.pngimagepngstickersforvideo")) {
                                temp.put(list.getJSONObject(i));
                            }
                        }
                        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ResourceIds.IdConstants.recyclerView);
                        RecyclerView.Adapter mAdapter = new AppListAdapter(temp);
                        recyclerView.setAdapter(mAdapter);
                    } catch (JSONException j) {
                        ToastsKt.toast(ListApp.this, "Error while Requesting");
                        ToastsKt.toast(ListApp.this, "Error while Requesting");
                    } catch (IllegalArgumentException e) {
                        ToastsKt.toast(ListApp.this, "Error while Requesting");
                    } catch (Exception e) {
                        ToastsKt.toast(ListApp.this, "Error while Requesting");
                    }
                }
            }, new Response.ErrorListener() {
                public final void onErrorResponse(VolleyError error) {
                    // Reached on network failure or an error status, leaving the grid empty.
                    ToastsKt.toast(ListApp.this, "Not Load Suggested apps");
                }
            }));
        } catch (NullPointerException e) {
            ToastsKt.toast(this, "Exception check yout network");
        } catch (IllegalArgumentException e) {
            ToastsKt.toast(this, "Exception check yout network");
        } catch (Exception e) {
            ToastsKt.toast(this, "Exception check yout network");
        }
        ((Button) findCachedViewById(ResourceIds.IdConstants.yes)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                try {
                    // The market: scheme needs an installed store app; without one
                    // ActivityNotFoundException is thrown and the web URL is opened instead.
                    ListApp.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
                } catch (ActivityNotFoundException e) {
                    ListApp.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                }

            }
        });
        ((Button) findCachedViewById(ResourceIds.IdConstants.no)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Moves the task to the background before killing the process, so the screen
                // leaves instead of flashing a restart.
                ListApp.this.moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });

        ((Button) findCachedViewById(ResourceIds.IdConstants.rateus)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                try {
                    ListApp.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=dorleto.pngimagepngstickersforvideo")));
                } catch (ActivityNotFoundException e) {
                    ListApp.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=dorleto.pngimagepngstickersforvideo")));
                }

            }
        });
    }

    // Looks up a view by id once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled ;
        switch (item.getItemId()) {
            // The action bar's up arrow closes only this screen and plays the exit transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.xml.nathing, R.xml.exit);
                handled = true;
                break;
            default:
                // Other menu items fall through to the default handling, which decides the
                // returned value.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    @Override
    public void onBackPressed() {

        long t = System.currentTimeMillis();
        // Example: a press at 10,000 ms after one at 8,000 ms gives 2000, at most 3500, so the app
        // exits; a press at 20,000 ms gives 12,000 and only shows the toast and resets the time.
        // Math.abs keeps a clock that moves backwards from blocking exit forever.
        if (Math.abs(t - this.lastBackPressMillis) > exitDelayMillis) {
            exitToast.show();
            this.lastBackPressMillis = t;
        } else {
            // Cancels the hint toast so it is not left on screen after the task moves away.
            exitToast.cancel();
            moveTaskToBack(true);
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
