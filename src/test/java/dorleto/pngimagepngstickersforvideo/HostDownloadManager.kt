package dorleto.pngimagepngstickersforvideo

import android.app.DownloadManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.net.URL

/**
 * The device's download service, which Robolectric does not run: an enqueued request is fetched
 * at once into its destination file and its row marked successful with its sizes, or failed.
 */
@Implements(DownloadManager::class)
class HostDownloadManager : ShadowDownloadManager() {
    @Implementation
    public override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val row = Shadow.extract<ShadowRequest>(request)
        try {
            val bytes = URL(row.uri.toString()).readBytes()
            val file = File(row.destination.path!!)
            file.parentFile.mkdirs()
            file.writeBytes(bytes)
            row.totalSize = bytes.size.toLong()
            row.bytesSoFar = bytes.size.toLong()
            row.status = DownloadManager.STATUS_SUCCESSFUL
        } catch (e: Exception) {
            row.totalSize = -1
            row.status = DownloadManager.STATUS_FAILED
        }
        return id
    }
}
