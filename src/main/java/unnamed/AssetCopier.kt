/*
 * Copies one bundled asset into a destination file and reports success as a Boolean instead of
 * throwing. copyAsset opens both streams, hands the byte transfer to copyStream, and closes each
 * stream in finally on every path.
 */
package unnamed

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object AssetCopier {

    fun copyAsset(context: Context, fileName: String, destination: File): Boolean {
        val assetManager = context.assets
        var inStream: InputStream? = null
        var outStream: OutputStream? = null
        try {
            inStream = assetManager.open(fileName)
            outStream = FileOutputStream(destination)
            copyStream(inStream!!, outStream)
            return true
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy asset file: " + fileName, e)
        } finally {
            try {
                inStream?.close()
            } catch (e: IOException) {
            }
            try {
                outStream?.close()
            } catch (e: IOException) {
            }
        }
        return false
    }

    @Throws(IOException::class)
    private fun copyStream(inStream: InputStream, outStream: OutputStream) {
        // Writing only `read` bytes per pass keeps a short final chunk from copying stale buffer
        // data.
        val buffer = ByteArray(1024)
        var read = inStream.read (buffer)
        while (read != -1) {
            outStream.write(buffer, 0, read)
            read = inStream.read(buffer)
        }
    }
}
