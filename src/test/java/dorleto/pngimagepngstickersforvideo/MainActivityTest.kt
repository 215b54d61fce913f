/*
 * Checks the category screen MainActivity. Each of five buttons must start NewDpLIst with a
 * keyName extra numbered by the button's place in the list, and back must finish the screen with
 * the nathing enter animation and the exit animation.
 */
package dorleto.pngimagepngstickersforvideo

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachCategoryOpensTheStickerListWithItsSheetAndBackLeavesWithTheExitAnimation() {
        val categories = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val buttons = listOf(R.id.sad, R.id.love, R.id.roma, R.id.boys, R.id.imoje)
        buttons.forEachIndexed { i, id ->
            categories.findViewById<View>(id).performClick()
            val intent = shadowOf(categories).nextStartedActivity
            assertEquals(NewDpLIst::class.java.name, intent.component!!.className)
            // Button i sends sheet number i + 1; for example, R.id.love at index 1 sends
            // SHEET_ID_PLACEHOLDER_2.
            assertEquals("SHEET_ID_PLACEHOLDER_${i + 1}", intent.getStringExtra("keyName"))
        }
        categories.onBackPressed()
        assertTrue(categories.isFinishing)
        assertEquals(R.xml.nathing, shadowOf(categories).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.xml.exit, shadowOf(categories).pendingTransitionExitAnimationResourceId)
    }
}
