/*
 * Shows a list of animated GIFs described by a JSONArray and opens a share/save screen when one is
 * tapped, with an interstitial ad around each tap. RecyclerView creates a holder through
 * createGifViewHolder, which also stores the parent's context. It then binds the holder through
 * the bindItem extension, which builds the image URL from the item's "id" and loads it with Glide.
 * The stored context is used for image loading, toasts and starting the activity, so binding
 * depends on a holder having been created first. Errors while binding or handling a tap are
 * reported with the same toast.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import org.json.JSONArray

/**
 * Each entry of items must hold "id" and "link" strings. interstitialAd is shared with the owning
 * screen and reloaded from here.
 */
class GifAdapter(val items: JSONArray, val interstitialAd: InterstitialAd): RecyclerView.Adapter<GifAdapter.GifViewHolder>() {
    /**
     * Set in createGifViewHolder; reading it before any holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Counts item taps for the whole life of this adapter, across all rows.
     */
    var clickCount = 0
    private val baseUrl: String = "https://i.imgur.com//"

    override fun getItemCount(): Int {
        return items.length()
    }

    override fun onBindViewHolder(viewholder: GifViewHolder?, position: Int) {
        viewholder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GifViewHolder {
        return createGifViewHolder(parent, viewType)
    }

    class GifViewHolder(itemview: View): RecyclerView.ViewHolder(itemview) {
        val imageView: ImageView = itemview.findViewById(R.id.mainlini) as ImageView

    }
    /**
     * Uses the stored context, so it works only after a holder has been created.
     */
    fun showToast(message: String) {

        SuperActivityToast.create(context)
                .setText(message)
                .setDuration(2750)
                .setFrame(2)
                .setColor(PaletteUtils.getSolidColor("F44336"))
                .setAnimations(4)
                .show()

    }
    /**
     * Declared on the nullable holder type so onBindViewHolder can pass its nullable argument
     * straight in. Each bind replaces the interstitial's listener with a new one that requests
     * another ad whenever the current one is closed.
     */
    fun GifViewHolder?.bindItem(index: Int) {
        try {
            interstitialAd.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    val adRequest = AdRequest.Builder()
                            .addTestDevice(context.getString(R.string.intersetial))
                            .build()
                    interstitialAd.loadAd(adRequest)
                }
            })
            // For id "abc" the URL is baseUrl followed by "abc.gif"; a missing "id" throws a
            // JSONException, which the outer catch turns into a toast.
            val imageURL = baseUrl + items.getJSONObject(index).getString("id") + ".gif"
            // Loads the file as an animated GIF, caches the downloaded source on disk and sizes it
            // to 200 by 200 pixels.
            Glide.with(context).load(imageURL).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).override(200, 200)
                    .into(this!!.imageView);
            // The listener captures this bind's index, so a recycled holder gets a fresh listener
            // with its new position on each rebind.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        val intent = Intent(context, ImgeShareSaveGif::class.java)
                        intent.putExtra("id", items.getJSONObject(index).getString("id"))
                        intent.putExtra("image", items.getJSONObject(index).getString("link"))
                        context.startActivity(intent)

                        clickCount += 1

                        // On a match the loaded ad is shown and a new one is requested straight
                        // away, so the next match has an ad to show.
                        if (clickCount % 1 == 0) {
                            interstitialAd.show();
                            val adRequest = AdRequest.Builder()
                                    .addTestDevice(context.getString(R.string.intersetial))
                                    .build()
                            interstitialAd.loadAd(adRequest)
                        }
                    }catch (e:Exception) {
                        showToast("Sorry Problem On Server, Try Again After One Minute");
                    }


                }

            })
        }catch (e:Exception) {
            showToast("Sorry Problem On Server, Try Again After One Minute");
        }

    }

    /**
     * Inflates without attaching to parent, because RecyclerView attaches the view itself.
     */
    fun createGifViewHolder(parent:ViewGroup?, viewType:Int): GifViewHolder {

        val itemview = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.piclistgif, parent, false)
        context = parent.context
        return GifViewHolder(itemview)
    }
}
