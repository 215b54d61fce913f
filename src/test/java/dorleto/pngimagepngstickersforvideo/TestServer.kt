/*
 * Test helpers: a local HTTP server whose replies and delay a test sets, a loop that drives the
 * main looper until a condition holds, and a device with no store app. Tests fill pages and read
 * asked while the server answers on its own thread. Each test must close the server so the next
 * one can bind the same port.
 */
package dorleto.pngimagepngstickersforvideo

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A server on 127.0.0.1:8765, the app's configured address: answers each path from pages, records what was asked. */
class TestServer : java.io.Closeable {
    val pages = HashMap<String, ByteArray>()
    val asked = CopyOnWriteArrayList<String>()
    /**
     * Volatile because the server's thread reads it while the test thread sets it; every request
     * waits this long before it is answered.
     */
    @Volatile var delayMillis = 0L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.toString()
            asked.add(path)
            Thread.sleep(delayMillis)
            // The key is the raw request URI with any query string; an unknown path gets a 404
            // with a "not found" body.
            val body = pages[path] ?: "not found".toByteArray()
            exchange.sendResponseHeaders(if (pages.containsKey(path)) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper until done() holds, while the app's worker and network threads answer. */
fun waitFor(done: () -> Boolean) {
    val end = System.nanoTime() + 10_000_000_000
    while (!done() && System.nanoTime() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("timed out", done())
}

/** The device has a browser but no store app: market: links throw ActivityNotFoundException, https ones open. */
fun storeAppAbsent() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val browser = android.content.ComponentName("browser", "browser.Main")
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addActivityIfNotPresent(browser)
    shadowOf(app.packageManager).addIntentFilterForActivity(browser, android.content.IntentFilter(android.content.Intent.ACTION_VIEW).apply {
        addCategory(android.content.Intent.CATEGORY_DEFAULT)
        addDataScheme("https")
    })
}
