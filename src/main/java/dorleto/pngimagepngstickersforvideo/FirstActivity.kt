/*
 * Serves as the start screen: it loads a banner ad, asks for external storage write access only
 * while it is not granted, and wires four buttons. One button opens MainActivity, two open store
 * pages, and one shares a text link with an attached banner image. The back key uses a two-press
 * exit timed against a toast.
 */
package dorleto.pngimagepngstickersforvideo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_first.*

class FirstActivity : AppCompatActivity() {
    // Time of the press that last showed the toast. Starting at 0 puts the first press outside the
    // window, so it always shows the toast.
    private var lastBackPressTime: Long = 0
    // Built in onCreate, so onBackPressed relies on onCreate having run before the !! dereference.
    private var exitToast: Toast? = null
    private val PERMISSION_REQUEST_STORAGE = 1
    private val EXIT_DELAY_MILLIS = 3500L


    // Example: a press at t=10000 shows the toast and records the time. A press at t=12000 is 2000
    // ms later, inside the 3500 ms window, so the app exits. A press at t=14000 after the first
    // would instead show the toast again and restart the window.
    override fun onBackPressed() {
        val time = System.currentTimeMillis()
        if (Math.abs(time - lastBackPressTime) > EXIT_DELAY_MILLIS) {
            exitToast!!.show()
            lastBackPressTime = time
        } else {
            // Hides the pending toast before leaving, then moves the task to the back and ends the
            // process.
            exitToast!!.cancel()
            moveTaskToBack(true)
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        //  Ad Code End

        //Storage permission
        if (ContextCompat.checkSelfPermission(this@FirstActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            // Asked only while not granted. The result callback is not handled in this class.
            ActivityCompat.requestPermissions(this@FirstActivity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_STORAGE)

        // Created once and reused, so show and cancel in onBackPressed act on the same toast.
        exitToast = Toast.makeText(applicationContext, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT)


        // Passes "image" under the key "set" to MainActivity.
        dp.setOnClickListener {
            val intent = Intent(this@FirstActivity, MainActivity::class.java)
            intent.putExtra("set", "image")
            startActivity(intent)
        }

        rateus.setOnClickListener {
            try {
                // Tries the store app's market scheme first. If no activity handles it,
                // ActivityNotFoundException falls back to the web page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sample.pngimagepngstickersforvideo")))

            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=sample.pngimagepngstickersforvideo")))
            }
        }

        share.setOnClickListener {

            // Taken from the running app, so the shared link follows the build's package name,
            // while the rate link is fixed.
            val appPackageName = packageName // package name of the app
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, " Download Free PNG Stickers with Cartoon PNG app!  https://play.google.com/store/apps/details?id=$appPackageName")

            // Decoded again on every tap.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.banner)

            // Each tap writes the banner into the shared image store and gets back a content URI
            // string to attach, or null when the store refuses it and the text goes alone.
            val pathofBmp = MediaStore.Images.Media.insertImage(contentResolver, bitmap, null, null)

            if (pathofBmp != null) {
                val uri = Uri.parse(pathofBmp)
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
            }

            sendIntent.type = "image/*"
            startActivity(sendIntent)

        }

        // Uses the same market-first, web-fallback order as rateus, for a developer page.
        other.setOnClickListener {

            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Demo+Studio")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Studio")))
            }

        }

    }


}
