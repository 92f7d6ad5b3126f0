/*
 * Keeps one Handler bound to the main Looper for posting work to the UI thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper

internal object MainHandler {
    val handler = Handler(Looper.getMainLooper())
}
