/*
 * Home screen that sets its enter transition, prepares an arc loading dialog and asks for the
 * external storage write permission when it is not yet granted. Each of five buttons opens
 * NewDpLIst, passing a different fixed string as the "keyName" extra.
 */
package dorleto.pngimagepngstickersforvideo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.leo.simplearcloader.ArcConfiguration
import com.leo.simplearcloader.SimpleArcDialog
import com.leo.simplearcloader.SimpleArcLoader
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    lateinit var mDialog: SimpleArcDialog
    lateinit var configuration: ArcConfiguration
    // Request code sent with the storage permission request so its result can be told apart.
    private val storageRequestCode = 1

    override fun onBackPressed() {
        finish()
        // Plays the exit transition resources after finishing, matching the pair used on entry.
        overridePendingTransition(R.xml.nathing, R.xml.exit)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        overridePendingTransition(R.xml.enter, R.xml.exit)
        val colors = intArrayOf(
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.colorAccent))
        // The dialog gets the arc loader style, a "Loading..." text and the primary and accent
        // colours. Touches outside it do not dismiss it.
        mDialog = SimpleArcDialog(this)
        configuration = ArcConfiguration(this)
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC)
        configuration.setText("Loading...")
        configuration.setColors(colors)
        mDialog.setConfiguration(configuration)
        mDialog.setCanceledOnTouchOutside(false)

        // The permission is asked for only when not already granted; the sticker screen creates a
        // folder in external storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)
        }

        // All five listeners start the same activity and differ only in the "keyName" value, which
        // NewDpLIst receives as its extra.
        sad.setOnClickListener {
            val i = Intent(this@MainActivity, NewDpLIst::class.java)
            i.putExtra("keyName", "SHEET_ID_PLACEHOLDER_1")
            startActivity(i)
        }
        love.setOnClickListener{
            val i = Intent(this@MainActivity, NewDpLIst::class.java)
            i.putExtra("keyName", "SHEET_ID_PLACEHOLDER_2")
            startActivity(i)
        }
        roma.setOnClickListener{
            val i = Intent(this@MainActivity, NewDpLIst::class.java)
            i.putExtra("keyName", "SHEET_ID_PLACEHOLDER_3")
            startActivity(i)
        }
        boys.setOnClickListener{
            val i = Intent(this@MainActivity, NewDpLIst::class.java)
            i.putExtra("keyName", "SHEET_ID_PLACEHOLDER_4")
            startActivity(i)
        }
        imoje.setOnClickListener{
            val i = Intent(this@MainActivity, NewDpLIst::class.java)
            i.putExtra("keyName", "SHEET_ID_PLACEHOLDER_5")
            startActivity(i)
        }


    }
}
