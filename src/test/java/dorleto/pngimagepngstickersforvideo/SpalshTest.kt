/*
 * Checks Spalsh. After create, the screen must be full screen, with a 2000 ms logo animation and
 * no activity started yet. Advancing the main looper by 2000 ms must then start FirstActivity and
 * finish the splash.
 */
package dorleto.pngimagepngstickersforvideo

import android.os.Looper
import android.view.WindowManager
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpalshTest {
    @Test
    fun logoZoomsFullScreenThenFirstActivityReplacesTheSplashAfterTwoSeconds() {
        // Only create runs here, so the timed start stays pending until the test advances the
        // looper itself.
        val splash = Robolectric.buildActivity(Spalsh::class.java).create().get()
        val logo = splash.findViewById<ImageView>(R.id.splashlogo)
        assertEquals(2000L, logo.animation.duration)
        assertTrue(splash.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(FirstActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
