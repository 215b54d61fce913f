/*
 * Fetches a JSON document for the sheet id passed in the intent and shows its "Sheet1" rows,
 * newest first, in a two-column grid through ImageUrlAdapter. The rows are fetched in a single
 * request but revealed in pages. The first 10 (or all of them, if there are 10 or fewer) are
 * copied into postArray when the response arrives. Each time the last item is fully visible,
 * another 12 are added, or whatever remains. itemOffset records how many rows of mainJsonArray are
 * already in postArray, and loadMore turns false once all are copied, which stops further paging.
 * The interstitial ad is created and loaded here and handed to the adapter.
 */
package dorleto.pngimagepngstickersforvideo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_new_dp_list.*
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jetbrains.anko.toast

class NewDpLIst : AppCompatActivity() {
    /**
     * The rows currently handed to the adapter; it grows in place as pages are appended.
     */
    lateinit var postArray: JSONArray

    lateinit var dataJson: JSONObject

    lateinit var interstitialAd: InterstitialAd

    private val requestCode = 1
    private var httpClient: OkHttpClient? = null
    /**
     * Every row of the response, reversed; filled by loadData before any paging can use it.
     */
    lateinit var mainJsonArray: JSONArray
    /**
     * Cleared when every row is in postArray, after which the scroll listener does nothing.
     */
    var loadMore = true
    // Number of entries of mainJsonArray already copied into postArray
    var itemOffset = 0

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_dp_list)
        val sheetId = intent.getStringExtra("keyName")
        interstitialAd = InterstitialAd(this)
        val adRequest = AdRequest.Builder().build()
        val adUnitID = getString(R.string.intersetial)
        this.interstitialAd.setAdUnitId(adUnitID)
        this.interstitialAd.loadAd(adRequest)
        loader.visibility = View.VISIBLE
        // The permission request is not waited on; loading starts right after it either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_NETWORK_STATE), requestCode)
        }
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        // The request URL is the sheet_script resource with the sheet id and the fixed sheet name
        // as query parameters.
        loadData(getString(R.string.sheet_script) + "?id=" + sheetId + "&sheet=Sheet1")
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loadMore) {

                    // The cast works because the grid's GridLayoutManager is a subclass of
                    // LinearLayoutManager.
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    // Fires when the last adapter position is completely on screen. Since
                    // onScrolled can fire repeatedly, each call past the end adds another page
                    // until loadMore is cleared.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                        loader.setVisibility(View.VISIBLE);
                        loader.start();
                        // Example with 35 rows: after the first 10, pages copy 10–21 and then
                        // 22–33. The next check, 35 >= 46, fails, so the else branch copies only
                        // row 34.
                        if ((mainJsonArray.length() >= (itemOffset + 12))) {
                            for (i in itemOffset..(itemOffset + 12 - 1)) {
                                postArray.put(mainJsonArray.getJSONObject(i))
                            }
                            itemOffset += 12
                            recyclerView.adapter.notifyDataSetChanged()
                            loader.setVisibility(View.GONE);
                            loader.stop();
                        } else {
                            // Copies the remainder one row at a time; when nothing remains it
                            // copies no rows and only clears loadMore.
                            while (itemOffset < mainJsonArray.length()) {
                                postArray.put(mainJsonArray.getJSONObject(itemOffset))
                                itemOffset += 1
                            }
                            loadMore = false
                            recyclerView.adapter.notifyDataSetChanged()
                            loader.setVisibility(View.GONE);
                            loader.stop();
                        }
                    }
                }
            }
        })
    }

    fun loadData(url: String) {
        httpClient =  OkHttpClient.Builder().build();
        val request = Request.Builder().url(url).build()
        // The response is handled on an OkHttp background thread, so every view change below goes
        // through runOnUiThread.
        httpClient!!.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {


                    // Reads the whole body as a string; a body that is not a JSON object throws,
                    // and the catch below shows a toast instead.
                    dataJson = JSONObject(response.body().string());

                    // Rows of "Sheet1" in reverse order
                    mainJsonArray = JSONArray()
                    // For rows a, b, c, mainJsonArray becomes c, b, a.
                    for (i in (dataJson.getJSONArray("Sheet1").length()-1) downTo 0) {

                        mainJsonArray.put(dataJson.getJSONArray("Sheet1").getJSONObject(i))
                    }
                    var index = 0
                    postArray = JSONArray();
                    // With exactly 10 rows this test fails and the else branch shows all 10 and
                    // turns paging off; with no rows the range 0..-1 copies nothing.
                    if (mainJsonArray.length() > 10) {

                        for (i in index..9) {
                            postArray.put(mainJsonArray.getJSONObject(i))
                        }
                        index = 10
                    }else {
                        for (i in index..(mainJsonArray.length() - 1)) {
                            postArray.put(mainJsonArray.getJSONObject(i))
                        }
                        loadMore = false
                        index = mainJsonArray.length()
                    }


                    runOnUiThread {
                        // itemOffset starts at 0, so after this it equals the number of rows
                        // shown, for example 10 when more than 10 exist.
                        itemOffset += index
                        loader.setVisibility(View.GONE);
                        loader.stop();
                        // A new adapter is assigned per response; later pages reuse it through
                        // notifyDataSetChanged.
                        recyclerView.adapter = ImageUrlAdapter(postArray, interstitialAd)

                    }
                } catch (e: JSONException) {
                    runOnUiThread {
                        toast("Problem ON Server")
                    }
                } catch (e:Exception) {
                    runOnUiThread {
                        toast("Problem ON Server")
                    }
                }
            }

            // Called when the request itself fails, for example when there is no connection; the
            // loader is left as it is.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    toast("fail")
                }
            }
        });
    }
}
