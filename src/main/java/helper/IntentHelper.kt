/*
 * Builds immutable PendingIntents that start a given activity with a uri as the intent's data.
 */
package helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentHelper {

    /**
     * Opens the given activity with the uri as its data.
     */
    fun createPendingIntent(context: Context, activity: Class<*>, uri: Uri): PendingIntent {
        val intent = Intent(context, activity).setData(uri)
        // The request code is always 0, so the data uri is what keeps these PendingIntents apart;
        // a repeat of the same activity and uri reuses and updates one.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
