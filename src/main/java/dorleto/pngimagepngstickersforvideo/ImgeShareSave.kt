/*
 * Shows one sticker loaded from a URL given in the intent, and lets the user save it through the
 * system DownloadManager or share it. downloadState and filePath are the shared state. onCreate
 * fills them when the sticker's id is found in StickerStorage, and downloadAndTrack fills them
 * from a worker thread when a download succeeds. Both buttons read this state to choose between
 * downloading first or using the local file. Progress and errors are posted back to the UI with
 * runOnUiThread.
 */
package dorleto.pngimagepngstickersforvideo

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity

import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso

import java.io.File

import kotlinx.android.synthetic.main.activity_imge_share_save.*

import org.json.JSONObject

class ImgeShareSave : AppCompatActivity() {

    /**
     * Read from the intent extra "image". Picasso displays it and downloadAndTrack downloads it.
     */
    lateinit var imageUrl: String
    /**
     * Compared with each stored sticker's "Id". With ".png" appended, it becomes the downloaded
     * file name.
     */
    lateinit var imageId: String
    /**
     * Assigned only when the sticker is found in storage or a download succeeds. The share code
     * reads it only after downloadState is 1 or downloadAndTrack returned true.
     */
    lateinit var filePath: String
    /**
     * 0 means not downloaded and 1 means filePath points at a local copy. It is written from a
     * worker thread and read on the UI thread.
     */
    internal var downloadState = 0
    /**
     * Loop flag, reset to true at the start of each download call.
     */
    private var polling = true

    /**
     * Blocks in a polling loop, so it must run off the main thread. It returns true only when the
     * download succeeded and filePath is set.
     */
    private fun downloadAndTrack(url: String, id: String): Boolean {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setTitle("PNG Stickers")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)  //Notify Download
        request.setVisibleInDownloadsUi(true)

        // Creates the folder under the external storage root. setDestinationInExternalPublicDir
        // with the same name resolves to that same folder.
        val file = File(Environment.getExternalStorageDirectory(), "Dorleto PNG Stickers")
        if (!file.exists()) {
            file.mkdirs()
        }

        // The saved file's name is the id argument, which both callers build as imageId + ".png".
        request.setDestinationInExternalPublicDir("Dorleto PNG Stickers", id) // Download to external storage !

        val manager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue this request
        val downloadId = manager.enqueue(request)

        // Poll the download table until the download succeeds or fails
        polling = true
        try {
            while (polling) {

                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The mask ORs all five states, so every status matches and only the id filter
                // narrows the row.
                query.setFilterByStatus(DownloadManager.STATUS_FAILED or DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_SUCCESSFUL)
                val cursor = manager.query(query)
                if (cursor.moveToFirst()) {
                    val bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    val dl_progress = bytes_downloaded * 100 / bytes_total

                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        runOnUiThread {
                            ImageDownload.setImageResource(R.drawable.downloaded)
                            showSuccess("Downloaded")
                        }
                        // COLUMN_LOCAL_URI holds a URI string, which is why the share code checks
                        // for a "file" prefix.
                        filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        // Set before polling stops, so the return value at the end reports
                        // success.
                        downloadState = 1

                        polling = false
                    }

                    if (status == DownloadManager.STATUS_FAILED) {
                        runOnUiThread {
                            showError("Fail")
                        }
                        polling = false
                    }
                }
                // The loop has no pause, so it opens and closes a fresh cursor on every pass until
                // the status is SUCCESSFUL or FAILED.
                cursor.close()


            }
        } catch (e: IllegalArgumentException) {
            // An exception ends the loop with the same message for every kind. downloadState is
            // left as it was, so the call returns false unless success was already recorded.
            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }
        } catch (e: NullPointerException) {
            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }
        } catch (e: Exception) {
            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }
        }

        // The download id is stored whether the download succeeded, failed or threw.
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        val editor = preferences.edit()
        editor.putLong("Download_ID", downloadId)     // download ID save shared
        editor.apply()
        return downloadState == 1

    }

    /**
     * Green toast, used for progress and for the exception messages too.
     */
    fun showSuccess(str: String) {
        SuperActivityToast.create(this)
                .setText(str)
                .setDuration(2750)
                .setFrame(2)
                .setColor(PaletteUtils.getSolidColor("4CAF50"))
                .setAnimations(4)
                .show()

    }

    /**
     * Red toast, used for a failed download status and for a share with no target app.
     */
    fun showError(str: String) {
        SuperActivityToast.create(this)
                .setText(str)
                .setDuration(2750)
                .setFrame(2)
                .setColor(PaletteUtils.getSolidColor("F44336"))
                .setAnimations(4)
                .show()
    }

    override fun onBackPressed() {

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imge_share_save)
        //  Ad Code Start
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        //  Ad Code End

        imageUrl = intent.getStringExtra("image")
        imageId = intent.getStringExtra("id")

        Picasso.with(this).load(imageUrl).into(post_image_view)

        // Linear scan that relies on pngFiles[i] being the file for stickerJson entry i. If
        // several entries match, the last one sets filePath.
        val storage = StickerStorage()
        val stickerJson = storage.stickerJson

        val pngFiles = storage.pngFiles
        val size = stickerJson.length()
        for (i in 0..size - 1) {
            val sticker = stickerJson.get(i) as JSONObject

            val storedId = sticker.get("Id")
            if (storedId == imageId) {
                downloadState = 1
                filePath = pngFiles[i].path
                ImageDownload.setImageResource(R.drawable.downloaded)
            }
        }

        // With state 0 the tap starts a download on a new thread, because downloadAndTrack blocks
        // while polling. Otherwise only a toast is shown.
        ImageDownload.setOnClickListener {
            if (downloadState == 0) {

                showSuccess("Start ...")

                object : Thread() {
                    override fun run() {

                        downloadAndTrack(imageUrl, imageId + ".png")
                    }
                }.start()

            } else {
                showSuccess("Image Already Downloaded")
            }
        }

        ImageShare.setOnClickListener {
            var imgPath: String
            // Not downloaded yet: the worker downloads the image first and shares only if that
            // returns true.
            if (downloadState == 0) {

                showSuccess("Downloading Image for share")

                object : Thread() {
                    override fun run() {

                        if (downloadAndTrack(imageUrl, imageId + ".png")) {
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "image/*"
                            imgPath = filePath

                            val subStr = imgPath.substring(0, 4)              // Here we get the first four character and assign to the subStr variable.

                            if (subStr == "file") {
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath))

                            } else {
                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))
                            }

                            try {
                                // The chooser is started from the worker thread once the download
                                // has finished.
                                startActivity(Intent.createChooser(share, "Share via"))

                            } catch (e: ActivityNotFoundException) {

                                showError("First Install App...")
                            }
                        }
                    }
                }.start()
            } else {

                // Already downloaded: builds the same share intent directly on the UI thread from
                // filePath.
                var shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                imgPath = filePath

                val subStr = imgPath.substring(0, 4)              // Here we get the first four character and assign to the subStr variable.

                if (subStr == "file") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath))

                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))
                }

                try {
                    startActivity(Intent.createChooser(shareIntent, "Share via"))

                } catch (e: ActivityNotFoundException) {

                    showError("First Install App...")
                }
            }
        }


    }
}
