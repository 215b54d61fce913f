/*
 * Shows one animated sticker from the "image" extra and lets the user save it to the public "PNG
 * Stickers" folder with DownloadManager, or share it through a chooser. onCreate first looks
 * through the stored sticker entries for one whose "Id" equals the "id" extra. If it finds one,
 * the sticker is marked as already on disk. Otherwise the download and share buttons run
 * enqueueDownload on a worker Thread. That method polls the system download until it ends, then
 * sets filePath and downloadState, which the share code reads; its UI updates go through
 * runOnUiThread.
 */
package dorleto.pngimagepngstickersforvideo

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_imge_share_save_gif.*
import org.json.JSONObject
import java.io.File

class ImgeShareSaveGif : AppCompatActivity() {
    lateinit var imageUrl: String
    lateinit var imageId: String
    /**
     * Holds either a file URI string from DownloadManager or a plain path from the stored files,
     * and the share code tells the two apart by their first four characters. It is read only after
     * downloadState is 1, because reading a lateinit property before it is set throws.
     */
    lateinit var filePath: String
    /**
     * 0 until the sticker is known to be on disk; 1 once filePath points at the file, either
     * matched in onCreate or set by a finished download.
     */
    var downloadState = 0
    /**
     * Set to true when a download starts and to false on its success or failure, which ends its
     * polling loop.
     */
    private var downloading = true


    /**
     * Blocks the calling thread until the download succeeds or fails, so callers run it on a
     * worker Thread. It returns true only when the download succeeded and filePath is set.
     */
    private fun enqueueDownload(url: String, fileName: String): Boolean {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setTitle("PNG Stickers") // Title for notification.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) // Visibility of the download Notification
        request.setVisibleInDownloadsUi(true) // Show the download in the system Downloads app
        // Creates the folder that setDestinationInExternalPublicDir resolves "PNG Stickers" to, so
        // the destination exists before the request is enqueued.
        val rootDir = File(Environment.getExternalStorageDirectory(), "PNG Stickers")
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        request.setDestinationInExternalPublicDir("PNG Stickers", fileName)
        val manager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is used to filter every poll query, and it is saved to preferences after
        // the loop.
        val downloadId = manager.enqueue(request)
        downloading = true
        try {
            // Poll the download until it succeeds or fails
            while (true) {
                if (downloading) {
                    val query = DownloadManager.Query()
                    query.setFilterById(downloadId)
                    // The filter includes every state the loop reacts to, so the row is found
                    // whether the download is waiting, running or finished.
                    query.setFilterByStatus(DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager
                            .STATUS_SUCCESSFUL or DownloadManager.STATUS_FAILED)
                    val cursor = manager.query(query)
                    if (cursor.moveToFirst()) {

                        val bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // Integer percentage, e.g. 512 of 2048 bytes gives 25.
                        val dl_progress = bytes_downloaded * 100 / bytes_total

                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            runOnUiThread({
                                ImageDownload.setImageResource(R.drawable.downloaded)

                                showSuccess("Downloaded")

                            })


                            // filePath is set before downloadState becomes 1, so the share path
                            // can read it as soon as this method returns.
                            filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                            downloadState = 1

                            downloading = false
                        }
                        // On failure the loop ends without changing downloadState, so the method
                        // returns false and the share branch does nothing.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            runOnUiThread {
                                showError("Fail")

                            }
                            downloading = false

                        }
                    }
                    cursor.close()
                } else {
                    break

                }
            }
        } catch (e: IllegalArgumentException) {
            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }


        } catch (e: NullPointerException) {

            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }


        }catch (e: Exception) {

            runOnUiThread { showSuccess("Problem On download, Try Again After One Minute") }


        }
        // The id is stored under "Download_ID" whatever the outcome, and each new download
        // overwrites the previous value.
        val prefManager = PreferenceManager.getDefaultSharedPreferences(application)
        val editor = prefManager.edit()
        editor.putLong("Download_ID", downloadId)
        editor.apply()
        return downloadState == 1
    }


    /**
     * Both toast helpers use the same frame, animation and 2750 ms duration and differ only in
     * colour. They must be called on the UI thread, which is why the worker code wraps them in
     * runOnUiThread.
     */
    fun showSuccess(str: String) {
        SuperActivityToast.create(this).setText(str).setDuration(2750).setFrame(2).setColor(PaletteUtils.getSolidColor("4CAF50")).setAnimations(4).show()
    }

    fun showError(str: String) {
        SuperActivityToast.create(this).setText(str).setDuration(2750).setFrame(2).setColor(PaletteUtils.getSolidColor("F44336")).setAnimations(4).show()
    }


    override fun onBackPressed() {
        finish()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imge_share_save_gif)

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
        // imageUrl drives both the preview and the download, while imageId names the saved file
        // and is matched against the stored entries.
        imageUrl = intent.getStringExtra("image")
        imageId = intent.getStringExtra("id")
        // Loads the URL as an animated GIF, caches the original source on disk and scales it to
        // 200 by 200 for the preview.
        Glide.with(this)
                .load(imageUrl)

                .asGif()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .override(200, 200)
                .into(post_image_view)


        val storage = StickerStorage()
        val stickerJson = storage.getStickerJson()
        val files = storage.getPngFiles()
        // Entries and files are paired by index: if entry j has an "Id" equal to imageId, files[j]
        // is taken as its file. If several entries match, the last one wins.
        for (j in 0..stickerJson.length() - 1) {
            if ((stickerJson.get(j) as JSONObject).get("Id") == imageId) {
                downloadState = 1
                filePath = files.get(j).path
                ImageDownload.setImageResource(R.drawable.downloaded)
            }

        }
        ImageDownload.setOnClickListener {
            if (downloadState == 0) {
                showSuccess("Start ...")

                // enqueueDownload blocks until the download ends, so it runs off the UI thread.
                Thread(Runnable {

                    // The boolean result is ignored here, because the success or failure toast
                    // already reports it. The file is named from the id, e.g. id "42" saves as
                    // "42.gif".
                    enqueueDownload(imageUrl, imageId + ".gif")

                }).start()

            } else {
                showSuccess("Image Already Downloaded")

            }

        }
        ImageShare.setOnClickListener {
            if (downloadState == 0) {


                showSuccess("Downloading Image for share")

                Thread(Runnable {
                    // Shares only after a successful download, when filePath has just been set
                    // from COLUMN_LOCAL_URI.
                    if (enqueueDownload(imageUrl, imageId + ".gif")) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/*"

                        if (filePath.substring(0, 4) == "file") {
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath))

                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))


                        }

                        try {
                            startActivity(Intent.createChooser(share, "Share via"))
                        } catch (ex: android.content.ActivityNotFoundException) {
                            showError("First Install App...")
                        }
                    }
                }).start()

            } else {


                // Here the sticker is already on disk, so the intent is built straight away on the
                // UI thread.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"

                if (filePath.substring(0, 4) == "file") {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath))

                } else {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))


                }

                try {
                    startActivity(Intent.createChooser(share, "Share via"))
                } catch (ex: android.content.ActivityNotFoundException) {
                    showError("First Install App...")
                }

            }

        }
    }


}
