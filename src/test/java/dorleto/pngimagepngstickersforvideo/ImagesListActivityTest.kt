/*
 * Checks ImagesListActivity, which takes a JSON list in its "list" extra and a "check" extra that
 * picks the grid. "image" gives a two-column ImageListAdapter loaded through Picasso. Any other
 * value, null included, gives a GifAdapter loaded through Glide. tapSecondRowOpens serves both
 * paths by checking the ad log and the sticker screen that was started. The last test covers an
 * empty data array, a missing one, and the exit animation on back.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.bumptech.glide.request.GenericRequest
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ImagesListActivityTest {
    /**
     * Two entries. Each id becomes an image address with the extension its grid needs, and each
     * link is passed on as the "image" extra.
     */
    private val list = """{"data":[{"id":"abc","link":"http://x/abc"},{"id":"def","link":"http://x/def"}]}"""

    private fun open(list: String, check: String?) = Robolectric.buildActivity(ImagesListActivity::class.java,
            Intent().putExtra("list", list).putExtra("check", check)).setup().get()

    private fun ImagesListActivity.grid() = findViewById<RecyclerView>(R.id.recyclerView)

    /** Taps row 1: the sticker screen opens with its id and link, and the interstitial is shown and asked again. */
    private fun ImagesListActivity.tapSecondRowOpens(screen: Class<*>) {
        // The log is cleared just before the tap, so only this tap's Ads lines are compared, and
        // they are compared in order.
        ShadowLog.clear()
        grid().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("interstitial shown", "interstitial requested", "interstitial requested"),
                ShadowLog.getLogsForTag("Ads").map { it.msg })
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        assertEquals("def", intent.getStringExtra("id"))
        assertEquals("http://x/def", intent.getStringExtra("image"))
    }

    @Test
    fun checkImageShowsThePngGridByPicassoAndATapOpensTheSticker() {
        val asked = CopyOnWriteArrayList<String>()
        // Picasso holds one global instance and setSingletonInstance refuses a second one. The
        // private field is therefore cleared by reflection first.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(object : RequestHandler() {
            // add returns true, so && false records every URI Picasso tries while declining each
            // one. No image loads, but every requested address is seen.
            override fun canHandleRequest(data: Request): Boolean = asked.add(data.uri.toString()) && false
            override fun load(request: Request, networkPolicy: Int): Result? = null
        }).build())
        val screen = open(list, "image")
        assertTrue(screen.grid().adapter is ImageListAdapter)
        assertEquals(2, (screen.grid().layoutManager as GridLayoutManager).spanCount)
        // The double slash after the host is part of the address the adapter builds from the id;
        // for example, abc gives an address ending in //abc.png.
        waitFor { asked.containsAll(listOf("https://i.imgur.com//abc.png", "https://i.imgur.com//def.png")) }
        screen.tapSecondRowOpens(ImgeShareSave::class.java)
    }

    @Test
    fun anyOtherCheckShowsTheGifGridByGlideAndATapOpensTheGifSticker() {
        for (check in listOf("gif", null)) {
            val screen = open(list, check)
            assertTrue(screen.grid().adapter is GifAdapter)
            val row = screen.grid().findViewHolderForAdapterPosition(0)!!.itemView
            // Glide keeps its request in the view's tag. The request's private model field holds
            // the address it was asked to load.
            assertEquals("https://i.imgur.com//abc.gif", GenericRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(row.tag))
            screen.tapSecondRowOpens(ImgeShareSaveGif::class.java)
        }
    }

    @Test
    fun anEmptyListLeavesTheGridEmptyAListWithoutDataSaysSoAndBackLeavesWithTheExitAnimation() {
        // An empty data array leaves no adapter set at all, rather than an adapter with zero rows.
        assertNull(open("""{"data":[]}""", "image").grid().adapter)
        val screen = open("{}", "image")
        // A list without a data key shows this toast, trailing space included.
        assertEquals("Some Problem On Server Try After Some Time ", ShadowToast.getTextOfLatestToast())
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(R.xml.exit, shadowOf(screen).pendingTransitionExitAnimationResourceId)
    }
}
