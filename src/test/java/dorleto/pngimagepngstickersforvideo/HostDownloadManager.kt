/*
 * Replaces Robolectric's download manager so that a download completes on the calling thread.
 * enqueue records the request through the parent shadow, fetches its URL into the destination file
 * and marks the stored row done or failed. query copies the parent's rows into a MatrixCursor with
 * five columns. The nested Request shadow makes public-directory destinations resolve to plain
 * folders under the external storage root.
 */
package dorleto.pngimagepngstickersforvideo

import android.app.DownloadManager
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Environment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.net.URL

/**
 * The device's download service, which Robolectric does not run: an enqueued request is fetched
 * at once into its destination file and its row marked successful with its sizes, or failed.
 * Its query rows read as a device's do: the sizes by getInt too.
 * Tests and the start take it with its Request: @Config(shadows = [HostDownloadManager::class, HostDownloadManager.Request::class]).
 */
@Implements(DownloadManager::class)
class HostDownloadManager : ShadowDownloadManager() {
    @Implementation
    public override fun enqueue(request: DownloadManager.Request): Long {
        // The parent assigns the id and keeps the request row that query reads later. That is why
        // the row is filled in here, before the id is returned.
        val id = super.enqueue(request)
        val row = Shadow.extract<ShadowRequest>(request)
        try {
            // Any failure lands in the catch: an unreachable host, an HTTP error, or a destination
            // without a path. readBytes holds the whole body in memory.
            val bytes = URL(row.uri.toString()).readBytes()
            val file = File(row.destination.path!!)
            file.parentFile.mkdirs()
            file.writeBytes(bytes)
            // Both sizes equal the byte count; for example, a 3-byte body gives totalSize 3 and
            // bytesSoFar 3.
            row.totalSize = bytes.size.toLong()
            row.bytesSoFar = bytes.size.toLong()
            row.status = DownloadManager.STATUS_SUCCESSFUL
        } catch (e: Exception) {
            // totalSize -1 marks the size as unknown, and bytesSoFar is left as it was.
            row.totalSize = -1
            row.status = DownloadManager.STATUS_FAILED
        }
        return id
    }

    @Implementation
    public override fun query(query: DownloadManager.Query): Cursor {
        val rows = super.query(query)
        val columns = arrayOf(DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI)
        val cursor = MatrixCursor(columns)
        // Each value is copied with the getter that matches its column. MatrixCursor keeps the
        // object, so a Long size can still be read with getInt; for example, 3L reads as 3.
        while (rows.moveToNext()) {
            cursor.addRow(columns.map {
                val column = rows.getColumnIndex(it)
                when (it) {
                    DownloadManager.COLUMN_LOCAL_URI -> rows.getString(column)
                    DownloadManager.COLUMN_STATUS -> rows.getInt(column)
                    else -> rows.getLong(column)
                }
            })
        }
        // The parent cursor is closed here because only the copy is handed out.
        rows.close()
        return cursor
    }

    /** A device's public folders for an app of targetSdk 27 (legacy storage): any folder at the storage root, made when missing. */
    @Implements(DownloadManager.Request::class)
    class Request : ShadowRequest() {
        @RealObject
        lateinit var request: DownloadManager.Request

        @Implementation
        public override fun setDestinationInExternalPublicDir(dirType: String, subPath: String): DownloadManager.Request {
            // dirType is used as a folder name at the storage root; for example, "PNG Stickers"
            // becomes that folder under external storage, created if absent.
            val dir = File(Environment.getExternalStorageDirectory(), dirType)
            dir.mkdirs()
            setDestinationFromBase(dir, subPath)
            // The real request is returned so that calls chain as they do on the platform.
            return request
        }
    }
}
