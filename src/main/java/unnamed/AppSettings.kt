/*
 * Singleton of app switches: only the network state is computed, the remaining flags are fixed
 * values, and instance returns the object itself. isOfflineMode and hasNetworkAccess both derive
 * from isNetworkAvailable.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import org.valrito.hadith.presentation.management.HadithApp

/**
 * App-wide switches read by the screens. Offline mode follows the network: with no network the
 * screens read their stored copies instead of asking the servers.
 */
object AppSettings {
    val instance: AppSettings
        get() = this

    val isNetworkAvailable: Boolean
        get() {
            // Reads the active network on every access, so the result is never cached; the !!
            // throws if the app context is not yet set.
            val manager = HadithApp.getContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            return info != null && info.isConnected
        }

    val isOfflineMode: Boolean
        get() = !isNetworkAvailable

    // Fetched hadiths are always kept for offline reading.
    val isOfflineCacheEnabled: Boolean = true

    // The app has no dark theme setting; the light theme is always used.
    val isDarkModeEnabled: Boolean = false

    val isShortAnimEnabled: Boolean = false

    fun hasNetworkAccess(): Boolean = isNetworkAvailable
}
