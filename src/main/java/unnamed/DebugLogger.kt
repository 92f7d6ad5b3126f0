/*
 * Wraps Log.i and Log.e behind a fixed flag; because DEBUG is false, both methods log nothing.
 */
package unnamed

import android.util.Log

class DebugLogger {
    companion object {
        private val DEBUG = false;

        fun info(tag: String, msg: String) {
            if (DEBUG) {
                Log.i(tag, msg);
            }
        }

        fun error(tag: String, msg: String) {
            if (DEBUG) {
                Log.e(tag, msg);
            }
        }
    }
}
