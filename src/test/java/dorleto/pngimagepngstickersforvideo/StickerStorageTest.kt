/*
 * Checks under Robolectric that StickerStorage finds no stickers before its folder on external
 * storage is made. It then checks that, of five files, only the three non-empty .png ones count,
 * and that the JSON Ids follow the order of pngFiles.
 */
package dorleto.pngimagepngstickersforvideo

import android.os.Environment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerStorageTest {
    @Test
    fun onlyNonEmptyPngFilesCountAndTheIdsKeepTheFileOrder() {
        assertEquals(0, StickerStorage().stickerJson.length())
        assertEquals(0, StickerStorage().pngFiles.size)

        val folder = File(Environment.getExternalStorageDirectory(), "Dorleto PNG Stickers").apply { mkdirs() }
        for (name in listOf("b1.png", "a2.png", "c3.png", "moving.gif", "empty.png")) {
            File(folder, name).writeText(if (name == "empty.png") "" else "x")
        }
        val ids = StickerStorage().stickerJson
        val files = StickerStorage().pngFiles
        // Compared as a set, so the order pngFiles lists the files in is not fixed here; only the
        // next check ties the Ids to that order.
        assertEquals(setOf("a2.png", "b1.png", "c3.png"), files.map { it.name }.toSet())
        assertEquals(files.map { it.name.removeSuffix(".png") }, (0 until ids.length()).map { (ids.get(it) as JSONObject).get("Id") })
    }
}
