/*
 * Shows a JSONArray of app entries in a RecyclerView. Each view holder finds its icon, name and
 * click area once, and onBindViewHolder fills them from the entry at that position. A tap on a row
 * opens the store page for that entry. The context is captured in onCreateViewHolder and reused by
 * binding and by the click handler, so a row has to be created before it is bound, which
 * RecyclerView always does.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import org.json.JSONArray

/**
 * The "More Apps" grid: each entry of apps shows its "image" icon and "name"; a tap opens the
 * store page of its "packeg".
 */
class AppListAdapter(val apps: JSONArray) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {
    /**
     * Set from the parent on every onCreateViewHolder call. Reading it before any row has been
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun getItemCount(): Int {
        return apps.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AppViewHolder {
        context = parent!!.context
        return AppViewHolder(LayoutInflater.from(context).inflate(R.layout.applist_item, parent, false))
    }

    override fun onBindViewHolder(holder: AppViewHolder?, position: Int) {
        // getJSONObject and getString throw JSONException when an entry or key is missing. name
        // and image are read while binding, but packeg is read only when the row is tapped.
        val app = apps.getJSONObject(position)
        holder!!.appname.text = app.getString("name")
        Picasso.with(context).load(app.getString("image")).into(holder.appimage)
        holder.applistmain.setOnClickListener {
            val packeg = app.getString("packeg")
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packeg")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packeg")))
            }
        }
    }

    /**
     * Each view is looked up once per holder. The casts fail at once if the layout holds views of
     * other types.
     */
    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val applistmain: View = itemView.findViewById(R.id.applistmain)
        val appimage: ImageView = itemView.findViewById(R.id.appimage) as ImageView
        val appname: TextView = itemView.findViewById(R.id.appname) as TextView
    }
}
