/*
 * Checks NewDpLIst, which loads rows for the sheet id in its keyName extra from the server's /exec
 * address and pages them into an ImageUrlAdapter grid. sheet builds a reply of n rows whose images
 * are r0.png, r1.png and so on. open registers that reply before building the activity, because
 * the request goes out during setup. shown waits for the adapter and returns its row count, and
 * scrollToEnd returns the count after one paging step.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.leo.simplearcloader.SimpleArcLoader
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewDpLIstTest {
    private fun sheet(rows: Int) = JSONObject().put("Sheet1", JSONArray((0 until rows).map {
        JSONObject().put("image", "http://127.0.0.1:8765/img/r$it.png")
    })).toString().toByteArray()

    private fun open(server: TestServer?, reply: ByteArray?): NewDpLIst {
        // A null reply leaves the path unregistered, and a null server means no server is running
        // at all.
        reply?.let { server!!.pages["/exec?id=SHEET_ID_PLACEHOLDER_1&sheet=Sheet1"] = it }
        return Robolectric.buildActivity(NewDpLIst::class.java, Intent().putExtra("keyName", "SHEET_ID_PLACEHOLDER_1")).setup().get()
    }

    private fun NewDpLIst.grid() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun NewDpLIst.shown(): Int {
        waitFor { grid().adapter != null }
        return grid().adapter.itemCount
    }

    private fun NewDpLIst.scrollToEnd(): Int {
        grid().scrollToPosition(grid().adapter.itemCount - 1)
        // Idling for 100 ms lets the scroll handling append the next page before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return grid().adapter.itemCount
    }

    @Test
    fun theLoaderShowsUntilTheRowsComeLastRowFirst() {
        // The reply comes after 500 ms, which keeps the loader visible after setup so its state
        // can be checked.
        TestServer().use { server ->
            server.delayMillis = 500
            val list = open(server, sheet(3))
            val loader = list.findViewById<SimpleArcLoader>(R.id.loader)
            assertEquals(View.VISIBLE, loader.visibility)
            assertEquals(3, list.shown())
            assertEquals(View.GONE, loader.visibility)
            // Row 0 holds the last sheet row, r2 of r0 to r2, so rows appear in reverse order.
            assertEquals("http://127.0.0.1:8765/img/r2.png", (list.grid().adapter as ImageUrlAdapter).items.getJSONObject(0).getString("image"))
        }
    }

    @Test
    fun pagingAddsTwelveWhileTwelveRemainThenTheRestThenStops() {
        TestServer().use { server ->
            val list = open(server, sheet(25))
            // With 25 rows, the first page shows 10 and a scroll adds 12 to reach 22, since at
            // least 12 remain. The next scroll adds the last 3, and a further scroll adds nothing.
            assertEquals(10, list.shown())
            assertEquals(22, list.scrollToEnd())
            assertEquals(25, list.scrollToEnd())
            assertEquals(25, list.scrollToEnd())
        }
        TestServer().use { server ->
            val list = open(server, sheet(10))
            // Exactly 10 rows fill the first page, and scrolling adds none.
            assertEquals(10, list.shown())
            assertEquals(10, list.scrollToEnd())
        }
        TestServer().use { server ->
            assertEquals(0, open(server, sheet(0)).shown())
        }
    }

    @Test
    fun aBadReplySaysProblemOnServerAndNoServerSaysFail() {
        // A reply that is not JSON must give Problem ON Server, while no server at all must give
        // fail.
        TestServer().use { server ->
            open(server, "<html>".toByteArray())
            waitFor { ShadowToast.getTextOfLatestToast() == "Problem ON Server" }
        }
        open(null, null)
        waitFor { ShadowToast.getTextOfLatestToast() == "fail" }
    }

    @Test
    fun aRowShowsItsImageAndATapOpensTheStickerAndShowsTheInterstitial() {
        TestServer().use { server ->
            val list = open(server, sheet(1))
            list.shown()
            waitFor { server.asked.contains("/img/r0.png") }
            ShadowLog.clear()
            list.grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val intent = shadowOf(list).nextStartedActivity
            assertEquals(ImgeShareSave::class.java.name, intent.component!!.className)
            // The id extra is the image address without its .png ending.
            assertEquals("http://127.0.0.1:8765/img/r0", intent.getStringExtra("id"))
            assertEquals("http://127.0.0.1:8765/img/r0.png", intent.getStringExtra("image"))
            assertEquals(listOf("interstitial shown", "interstitial requested", "interstitial requested"),
                    ShadowLog.getLogsForTag("Ads").map { it.msg })
        }
    }
}
