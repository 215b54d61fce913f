/*
 * Binds each entry of a JSON array to a row that shows the entry's image string, passed to Glide
 * as given rather than built from a base address. onCreateViewHolder inflates the row and records
 * the parent's context, which binding, taps and showMessage all depend on. A tap opens
 * ImgeShareSave with an id derived from the image string and the string itself, then shows the
 * shared interstitial ad and requests a new one. The listener set on each bind reloads an ad
 * whenever one is closed. Any exception during binding or tapping is caught and shown as a toast.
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
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import org.json.JSONArray

class ImageUrlAdapter(val items: JSONArray, val interstitialAd: InterstitialAd): RecyclerView.Adapter<ImageUrlAdapter.ImageViewHolder>() {
    /**
     * Assigned in onCreateViewHolder, so showMessage and binding only work after a holder has been
     * created.
     */
    lateinit var context: Context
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
     * Shared by all rows and never reset.
     */
    var clickCount = 0
    override fun onBindViewHolder(holder: ImageViewHolder?, position: Int) {
        try {
            // Requests a new interstitial ad from the listener callback
            interstitialAd.setAdListener(object : AdListener() {
                // Only one AdListener is kept, so each bind overwrites the previous one with this
                // equivalent callback.
                override fun onAdClosed() {
                    val adRequest = AdRequest.Builder().addTestDevice(context.getString(R.string.intersetial)).build()
                    interstitialAd.loadAd(adRequest)
                }
            })
            // Throws JSONException if the entry or its image key is missing, which the outer catch
            // reports.
            val image = items.getJSONObject(position).getString("image")
            Glide.with(context).load(image).into(holder!!.imageView)
            holder.imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        val intent = Intent(context, ImgeShareSave::class.java)
                        // Every occurrence of .png is removed, so folder/cat.png gives folder/cat.
                        intent.putExtra("id", image.replace(".png", ""))
                        intent.putExtra("image", image)
                        context.startActivity(intent)
                        clickCount++
                        if (clickCount % 1 == 0) {
                            // Shown after the new activity starts, then a new request is made at
                            // once, alongside the reload in onAdClosed.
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
