/*
 * Sets night mode through the activity's own delegate, so it affects only that activity, not the
 * app-wide default.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

object ContextHelper {
    /**
     * Switches the activity to the dark (night) theme.
     */
    fun setup(activity: AppCompatActivity) {
        activity.delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
    }
}
