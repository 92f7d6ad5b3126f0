/*
 * Returns the app's private files directory through a static call, using a context fetched from
 * HadithApp once when the companion loads, and creates the directory if it is missing.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import org.valrito.hadith.presentation.management.HadithApp
import java.io.File

class AppFiles {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val appContext: Context? = HadithApp.getContext()

        fun getFilesDir(): File {
            val filesDir = appContext!!.filesDir
            if (!filesDir.exists()) filesDir.mkdirs()
            return filesDir
        }
    }
}
