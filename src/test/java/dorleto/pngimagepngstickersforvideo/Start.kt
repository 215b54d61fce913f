/*
 * Runs the app interactively under Robolectric. main launches a Python server, then runs the
 * Device test inside a thread group whose uncaught exceptions end the process, as a crash would on
 * a device. Device.run opens the launcher activity and reads commands from standard input. After
 * each command, settle advances the main looper, pushes activities the app started onto its own
 * stack, prints intents meant for other apps, and pops finished activities. report then prints the
 * visible texts, the latest toast and the ad log lines.
 */
package dorleto.pngimagepngstickersforvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start: runs the app under Robolectric as a device would, from the manifest's launcher
 * activity, driven by typed commands (see README). Starts the stand-in server of stubs/ first.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // The server's output is discarded. The shutdown hook destroys the server, and that hook
        // also runs on exitProcess.
        val server = ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy(); println("-- the app's process ended") })
        // Half a second lets the server start listening before the app makes its first requests.
        Thread.sleep(500)
        // as on a device, an exception that no thread of the app catches ends the app's process
        val process = object : ThreadGroup("app") {
            // A crash on any thread in this group ends the whole JVM with status 1. Threads
            // started from it join the group unless they are given another one.
            override fun uncaughtException(t: Thread, e: Throwable) { println("-- the app crashed: $e"); exitProcess(1) }
        }
        // JUnitCore runs Device on this thread and prints any failures as stack traces. join keeps
        // main waiting until the session ends.
        Thread(process) { JUnitCore.runClasses(Device::class.java).failures.forEach { println(it.trace) } }.apply { start(); join() }
        exitProcess(0)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HostDownloadManager::class, HostDownloadManager.Request::class])
class Device {
    /**
     * Controllers of the open activities, bottom first. The last one is the screen the commands
     * act on.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        // the person grants what the app asks for, as at install
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_NETWORK_STATE)
        // The launcher intent comes from the manifest, so the session starts at whichever activity
        // is declared as the launcher.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        push(launcher)
        report()
        settle()
        val input = System.`in`.bufferedReader()
        println("commands: tap ID | up | row N | scroll | back | wait SECONDS | shot FILE.png | open CLASS [key=value ...] | quit")
        while (stack.isNotEmpty()) {
            print("> ")
            // End of input leaves the loop just as quit does. Words are split on runs of
            // whitespace, so an empty line gives one empty word, which is ignored.
            val words = (input.readLine() ?: break).trim().split(Regex("\\s+"))
            try {
                when (words[0]) {
                    "tap" -> top.findViewById<View>(app.resources.getIdentifier(words[1], "id", app.packageName)).performClick()
                    "up" -> shadowOf(top).clickMenuItem(android.R.id.home)
                    "row" -> grid()!!.let {
                        // Scrolling first lets the row be laid out, because
                        // findViewHolderForAdapterPosition returns null for rows that are not laid
                        // out.
                        it.scrollToPosition(words[1].toInt())
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                        it.findViewHolderForAdapterPosition(words[1].toInt())!!.itemView.performClick()
                    }
                    "scroll" -> grid()!!.let { it.scrollToPosition(it.adapter.itemCount - 1) }
                    "back" -> top.onBackPressed()
                    "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(words[1].toLong()))
                    "shot" -> shot(File(words[1]))
                    "open" -> push(Intent(app, Class.forName(app.packageName + "." + words[1])).apply {
                        // Each key=value word becomes a string extra. A word without = uses the
                        // whole word as both key and value, because both substring calls then
                        // return the whole word.
                        words.drop(2).forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) }
                    })
                    "quit" -> return
                    "" -> {}
                    else -> println("unknown command")
                }
            } catch (e: Exception) {
                // A failing command, such as an unknown id or a row out of range, is printed and
                // the session carries on.
                println("command failed: $e")
            }
            // settle runs after every command, including failed ones.
            settle()
        }
    }

    private fun push(intent: Intent) {
        // The screen below is paused and stopped, as happens when a new activity covers it.
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup())
    }

    /** Lets the main thread and the network answers run, then does the device's part and reports. */
    private fun settle() {
        // Twenty rounds of a 50 ms sleep plus 100 ms of looper time give about one second of real
        // time. That lets background threads finish network calls and post their results.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        while (true) {
            // Intents are taken one at a time. An intent for this app's own package opens a new
            // screen, and any other intent is only printed.
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName == app.packageName) push(intent) else println("intent sent out: ${intent.action} ${intent.dataString ?: ""} ${intent.type ?: ""} ${intent.extras?.let { e -> e.keySet().map { "$it=${e.get(it)}" } } ?: ""}")
            // Idling after each push lets work posted by the new activity run before the next
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Finished activities are popped from the top, and the one beneath is restarted and
        // resumed. The loop repeats, so several screens finishing at once are all removed.
        while (stack.isNotEmpty() && top.isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
        shadowOf(Looper.getMainLooper()).idle()
        report()
    }

    private fun report() {
        if (stack.isEmpty()) { println("-- no activity left"); return }
        println("[${top.javaClass.simpleName}] " + texts(top.window.decorView).joinToString(" | "))
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // Toasts and Ads log lines are reset after printing, so each report shows only what
        // happened since the previous one.
        ShadowToast.reset()
        ShadowLog.getLogsForTag("Ads").forEach { println("ads: ${it.msg}") }
        ShadowLog.clear()
    }

    /**
     * Walks the view tree depth first and skips hidden views. A grid gives its item count and then
     * its laid-out children, a TextView gives its non-empty text, and an ImageView gives its
     * content description in brackets.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> listOf("grid of ${view.adapter?.itemCount ?: 0}") + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> if (view.text.isNullOrEmpty()) emptyList() else listOf(view.text.toString())
        view is ImageView && view.contentDescription != null -> listOf("[${view.contentDescription}]")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun grid() = top.findViewById<RecyclerView>(R.id.recyclerView)

    private fun shot(file: File) {
        val view = top.window.decorView
        // The bitmap matches the decor view's size, and native graphics mode draws real pixels. A
        // view with width or height 0 makes createBitmap throw, and the command loop reports the
        // error.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
