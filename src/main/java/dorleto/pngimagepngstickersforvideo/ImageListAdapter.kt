/*
 * Binds each entry of a JSON array to a row that shows a PNG loaded by Picasso from a fixed base
 * address plus the entry's id. onCreateViewHolder inflates the row and stores the parent's
 * context. onBindViewHolder, the click handler and showMessage all use that context later, so
 * binding depends on a holder having been created first. Tapping an image opens ImgeShareSave with
 * the entry's id and link, then shows the shared interstitial ad and requests another one. The
 * listener set on each bind also requests a new ad once one is closed, and JSON or loading
 * failures are reported with a toast.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import com.squareup.picasso.Picasso
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import org.json.JSONArray

class ImageListAdapter(val items: JSONArray, val interstitialAd: InterstitialAd): RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {
    /**
     * Assigned in onCreateViewHolder; reading it before any holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val imageBaseUrl = "https://i.imgur.com//"
    override fun getItemCount(): Int {
        return items.length()
    }

    // Shows an error message to the user
    fun showMessage(str: String) {
        SuperActivityToast.create(context).setText(str)
                .setDuration(2750)
                .setFrame(2)
                .setColor(PaletteUtils.getSolidColor("F44336"))
                .setAnimations(4)
                .show()
    }
    /**
     * Counts image taps across every row of this adapter and is never reset.
     */
    var clickCount = 0
    override fun onBindViewHolder(holder: ImageViewHolder?, position: Int) {
        try {
            // Requests a new interstitial ad from the listener callback
            interstitialAd.setAdListener(object : AdListener() {
                // The ad keeps a single listener, so each bind replaces the previous one with this
                // same callback.
                override fun onAdClosed() {
                    val adRequest = AdRequest.Builder().addTestDevice(context.getString(R.string.intersetial)).build()
                    interstitialAd.loadAd(adRequest)
                }
            })
            // For an entry whose id is abc, the address is the base string followed by abc.png; a
            // missing entry or id key throws JSONException, which the outer catch turns into a
            // toast.
            val url = imageBaseUrl + items.getJSONObject(position).getString("id") + ".png"
            Picasso.with(context).load(url).into(holder!!.imageView)
            holder.imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        val intent = Intent(context, ImgeShareSave::class.java)
                        // The position captured at bind time is used, so the entry is read from
                        // items again when the tap happens.
                        intent.putExtra("id", items.getJSONObject(position).getString("id"))
                        intent.putExtra("image", items.getJSONObject(position).getString("link"))
                        context.startActivity(intent)
                        clickCount++
                        if (clickCount % 1 == 0) {
                            // The ad is shown right after the activity starts, and a fresh request
                            // follows at once, in addition to the one made by onAdClosed.
                            interstitialAd.show()
                            val adRequest = AdRequest.Builder().addTestDevice(context.getString(R.string.intersetial)).build()
                            interstitialAd.loadAd(adRequest)
                        }
                    } catch (ex: Exception) {
                        showMessage("Sorry Problem On Server, Try Again After One Minute")
                    }
                }
            })
        } catch (ex: Exception) {
            showMessage("Sorry Problem On Server, Try Again After One Minute")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.picslist, parent, false)
        context = parent.context
        return ImageViewHolder(view)
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.mainlini) as ImageView
    }
}
