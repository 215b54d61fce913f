/*
 * Drives FirstActivity under Robolectric, building a fresh activity for each check through open().
 * tap() grants storage, builds the screen, clicks one button and returns the next intent the
 * application started, or null. The tests cover the ad banner and the permission prompt, the
 * double-back exit hint, the category button, the store links with and without a store app, and
 * the share intent with and without a MediaStore image.
 */
package dorleto.pngimagepngstickersforvideo

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirstActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun open() = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
    /**
     * The grant comes before the activity is built, so the screen sees storage as granted from its
     * first lifecycle step. The intent is read from the application shadow, so starts made from
     * any context are seen.
     */
    private fun tap(id: Int): Intent? {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        open().findViewById<android.view.View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theBannerLoadsAndStorageIsAskedForOnlyWhileNotGranted() {
        val home = open()
        assertEquals("Ad", home.findViewById<TextView>(R.id.adView).text)
        // The first open has no grant, so it must ask for WRITE_EXTERNAL_STORAGE. After the grant,
        // a second activity must ask for nothing, which leaves lastRequestedPermission null.
        assertTrue(shadowOf(home).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertNull(shadowOf(open()).lastRequestedPermission)
    }

    @Test
    fun backOnceShowsTheHintAndAgainAfterMoreThanThreeAndAHalfSecondsShowsItAgain() {
        val home = open()
        home.onBackPressed()
        assertEquals(app.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        // Sleeping 3600 ms, longer than the three and a half seconds in the test name, makes the
        // second back count as a new first press. A second toast appears and the activity keeps
        // running.
        Thread.sleep(3600)
        home.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)
    }

    @Test
    fun dpOpensTheCategoriesWithSetImage() {
        val intent = tap(R.id.dp)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("image", intent.getStringExtra("set"))
    }

    @Test
    fun rateUsAndOtherOpenTheStoreElseTheWebPage() {
        assertEquals(Uri.parse("market://details?id=sample.pngimagepngstickersforvideo"), tap(R.id.rateus)!!.data)
        assertEquals(Uri.parse("market://developer?id=Demo+Studio"), tap(R.id.other)!!.data)
        // From here on the market scheme has no handler, so each button must fall back to the
        // https page with the same id.
        storeAppAbsent()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=sample.pngimagepngstickersforvideo"), tap(R.id.rateus)!!.data)
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Studio"), tap(R.id.other)!!.data)
    }

    @Test
    fun shareSendsTheBannerFromTheMediaStoreWithTheStoreLink() {
        val intent = tap(R.id.share)!!
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/*", intent.type)
        val stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // A non-null stream from openInputStream shows that the shared Uri points at content that
        // was actually written.
        assertNotNull(app.contentResolver.openInputStream(stream))
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=" + app.packageName))
    }

    @Test
    fun shareSendsTheTextAloneWhenTheImageStoreRefusesTheBanner() {
        // Writing to the first MediaStore image row throws, so storing the banner fails. The share
        // must still go out, but without EXTRA_STREAM.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/1")) { throw IllegalStateException("store full") }
        val intent = tap(R.id.share)!!
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
