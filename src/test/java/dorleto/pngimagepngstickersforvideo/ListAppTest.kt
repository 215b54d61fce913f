/*
 * Checks ListApp, the "More Apps" screen. It fetches /applist.json from the local server and fills
 * a three-column grid through AppListAdapter. Other tests cover the developer and rate-us buttons
 * with and without a store app, the back hint and up navigation, and the toasts for a bad list and
 * for no server.
 */
package dorleto.pngimagepngstickersforvideo

import android.net.Uri
import android.support.v7.app.ActionBar
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListAppTest {
    /**
     * Three entries. The first one's packeg equals this application's id, so only One and Two may
     * reach the grid.
     */
    private val apps = """{"applist": [
        {"packeg": "dorleto.pngimagepngstickersforvideo", "name": "PNG Stickers", "image": "http://127.0.0.1:8765/img/own.png"},
        {"packeg": "sample.one", "name": "One", "image": "http://127.0.0.1:8765/img/one.png"},
        {"packeg": "sample.two", "name": "Two", "image": "http://127.0.0.1:8765/img/two.png"}]}"""

    private fun open() = Robolectric.buildActivity(ListApp::class.java).setup().get()
    private fun ListApp.grid() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Clicks a view and returns the data Uri of the intent it started. The !! fails if nothing was
     * started.
     */
    private fun ListApp.tap(id: Int): Uri {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity.data!!
    }

    @Test
    fun theGridShowsEveryOtherAppWithIconAndNameAndATapOpensItsStorePage() {
        TestServer().use { server ->
            server.pages["/applist.json"] = apps.toByteArray()
            val screen = open()
            assertEquals("More Apps", screen.supportActionBar!!.title)
            assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
            waitFor { screen.grid().adapter != null }
            assertEquals(3, (screen.grid().layoutManager as GridLayoutManager).spanCount)
            assertEquals(2, screen.grid().adapter.itemCount)
            // After filtering, position 1 holds Two, the third entry in the fixture.
            val row = screen.grid().findViewHolderForAdapterPosition(1)!!.itemView
            assertEquals("Two", row.findViewById<TextView>(R.id.appname).text)
            // The request for two.png shows that the adapter bound this row's icon through
            // Picasso.
            waitFor { server.asked.contains("/img/two.png") }
            row.performClick()
            assertEquals(Uri.parse("market://details?id=sample.two"), shadowOf(screen).nextStartedActivity.data)
            // From here the market scheme has no handler, so the same row falls back to the https
            // store page.
            storeAppAbsent()
            row.performClick()
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=sample.two"), shadowOf(screen).nextStartedActivity.data)
        }
    }

    @Test
    fun yesOpensTheDeveloperPageAndRateUsThisAppsPage() {
        val screen = open()
        // yes opens the developer page and rateus opens this application's details page. Both are
        // tried first through market: and then through https.
        assertEquals(Uri.parse("market://developer?id=Sample+Studio"), screen.tap(ResourceIds.IdConstants.yes))
        assertEquals(Uri.parse("market://details?id=dorleto.pngimagepngstickersforvideo"), screen.tap(ResourceIds.IdConstants.rateus))
        storeAppAbsent()
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), screen.tap(ResourceIds.IdConstants.yes))
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=dorleto.pngimagepngstickersforvideo"), screen.tap(ResourceIds.IdConstants.rateus))
    }

    @Test
    fun backOnceShowsTheHintAndUpLeavesWithTheExitAnimation() {
        val screen = open()
        screen.onBackPressed()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        // android.R.id.home is the up arrow. Even after a first back, it must finish the screen
        // with the exit animation.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
        assertEquals(R.xml.exit, shadowOf(screen).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun anEntryWithoutPackegFailsTheListAndNoServerSaysSo() {
        // An entry without packeg must fail the whole list with Error while Requesting, rather
        // than just dropping that entry.
        TestServer().use { server ->
            server.pages["/applist.json"] = """{"applist": [{"name": "One", "image": "x"}]}""".toByteArray()
            open()
            waitFor { ShadowToast.getTextOfLatestToast() == "Error while Requesting" }
        }
        // The server has closed, so this fetch cannot connect and the no-server toast must appear.
        open()
        waitFor { ShadowToast.getTextOfLatestToast() == "Not Load Suggested apps" }
    }
}
