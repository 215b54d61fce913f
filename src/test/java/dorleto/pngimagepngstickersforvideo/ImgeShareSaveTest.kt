/*
 * Checks the sticker screens ImgeShareSave and ImgeShareSaveGif with HostDownloadManager in place,
 * so every download finishes inside enqueue against the local server on port 8765. open starts a
 * screen with an id and an image address, and sharedFile unwraps the chooser and returns the Uri
 * of the shared file. The tests cover a sticker saved earlier, a failed download followed by a
 * good one, sharing before saving, repeated shares after a failure, and the gif screen.
 */
package dorleto.pngimagepngstickersforvideo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.widget.ImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostDownloadManager::class, HostDownloadManager.Request::class])
class ImgeShareSaveTest {
    private val url = "http://127.0.0.1:8765/img/cat.png"
    /**
     * The saving folder for ImgeShareSave, read fresh each time from the current external storage
     * root.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "Dorleto PNG Stickers")

    private fun open(id: String, image: String, screen: Class<out Activity> = ImgeShareSave::class.java) =
            Robolectric.buildActivity(screen, Intent().putExtra("id", id).putExtra("image", image)).setup().get()

    private fun sharedFile(): Uri {
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the real share intent in EXTRA_INTENT. The stream extra of that inner
        // intent is the file being shared.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        return share.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun aSavedStickerShowsTheDownloadedIconAndSharesItsFileAtOnce() {
        folder.mkdirs()
        // With cat.png already in the folder, the screen must treat the sticker as saved: it shows
        // the downloaded icon, starts no new download and shares that file at once.
        val saved = File(folder, "cat.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val screen = open("cat", url)
        val download = screen.findViewById<ImageView>(R.id.ImageDownload)
        assertEquals(R.drawable.downloaded, shadowOf(download.drawable).createdFromResId)
        download.performClick()
        assertEquals("Image Already Downloaded", ShadowToast.getTextOfLatestToast())
        screen.findViewById<ImageView>(R.id.ImageShare).performClick()
        assertEquals(Uri.fromFile(saved), sharedFile())
    }

    @Test
    fun aFailedDownloadSaysFailAndTheNextDownloadReadsItsOwnRow() {
        TestServer().use { server ->
            server.pages["/img/cat.png"] = byteArrayOf(9, 8, 7)
            // The server has no page for gone.png, so this first download fails and leaves its own
            // row behind.
            open("gone", "http://127.0.0.1:8765/img/gone.png").findViewById<ImageView>(R.id.ImageDownload).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "Fail" }

            val screen = open("cat", url)
            screen.findViewById<ImageView>(R.id.ImageDownload).performClick()
            // The start toast appears during the click, and the result toast replaces it later.
            assertEquals("Start ...", ShadowToast.getTextOfLatestToast())
            waitFor { ShadowToast.getTextOfLatestToast() != "Start ..." }
            assertEquals("Downloaded", ShadowToast.getTextOfLatestToast())
            // The file holds the server's three bytes, so it was written by this download.
            assertArrayEquals(byteArrayOf(9, 8, 7), File(folder, "cat.png").readBytes())
            assertEquals(R.drawable.downloaded, shadowOf(screen.findViewById<ImageView>(R.id.ImageDownload).drawable).createdFromResId)
            // The screen keeps its download id under Download_ID in the default preferences. It
            // must end up as 1, the id of the second request enqueued in this test.
            waitFor { PreferenceManager.getDefaultSharedPreferences(screen).getLong("Download_ID", -1) == 1L }
        }
    }

    @Test
    fun shareOfAStickerNotYetSavedDownloadsItFirst() {
        TestServer().use { server ->
            server.pages["/img/cat.png"] = byteArrayOf(9, 8, 7)
            open("cat", url).findViewById<ImageView>(R.id.ImageShare).performClick()
            // With no file yet, share first shows this toast and downloads. The chooser only comes
            // once the download has ended.
            assertEquals("Downloading Image for share", ShadowToast.getTextOfLatestToast())
            waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            assertEquals(Uri.fromFile(File(folder, "cat.png")), sharedFile())
        }
    }

    /** A share whose download fails, then a share that the server answers, then a download of an empty file. */
    private fun shareAgainAfterAFailure(screen: Class<out Activity>, saved: File) {
        // An exception thrown on any thread is kept in crash rather than ending the run. It is
        // checked after the server has closed.
        var crash: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        // True once no live thread is running code of a nested or anonymous class of the screen,
        // such as ImgeShareSave$1, which means the screen's background work has ended.
        fun workersEnded() = Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(screen.name + "$") } }
        TestServer().use { server ->
            val image = "http://127.0.0.1:8765/img/" + saved.name
            // The first share runs while the server has no page for this file, so its download
            // fails.
            val share = open(saved.nameWithoutExtension, image, screen).findViewById<ImageView>(R.id.ImageShare)
            share.performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "Fail" && workersEnded() }
            // The page is added only after the failed share's threads have ended, so the second
            // share cannot pick up the first one's outcome.
            server.pages["/img/" + saved.name] = byteArrayOf(9, 8, 7)
            share.performClick()
            waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            assertEquals(Uri.fromFile(saved), sharedFile())
            // An empty body gives a zero-byte download, which the screen must report with this
            // retry message.
            server.pages["/img/" + saved.name] = ByteArray(0)
            open("empty", image, screen).findViewById<ImageView>(R.id.ImageDownload).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "Problem On download, Try Again After One Minute" && workersEnded() }
        }
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertNull(crash)
    }

    @Test
    fun aShareAfterAFailedOneWaitsForItsOwnDownload() {
        shareAgainAfterAFailure(ImgeShareSave::class.java, File(folder, "cat.png"))
        // The gif screen saves into PNG Stickers at the storage root, not into folder.
        shareAgainAfterAFailure(ImgeShareSaveGif::class.java, File(Environment.getExternalStorageDirectory(), "PNG Stickers/wave.gif"))
    }

    @Test
    fun theGifScreenShowsTheGifThenSharesItDownloadedIntoPngStickers() {
        TestServer().use { server ->
            server.pages["/img/dance.gif"] = "GIF89a".toByteArray()
            val screen = open("dance", "http://127.0.0.1:8765/img/dance.gif", ImgeShareSaveGif::class.java)
            // The screen requests the gif as soon as it opens, before any tap.
            waitFor { server.asked.contains("/img/dance.gif") }
            screen.findViewById<ImageView>(R.id.ImageShare).performClick()
            waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            assertEquals(Uri.fromFile(File(Environment.getExternalStorageDirectory(), "PNG Stickers/dance.gif")), sharedFile())
            assertEquals("Downloaded", ShadowToast.getTextOfLatestToast())
        }
    }
}
