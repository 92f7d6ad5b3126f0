/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived copies known
 * keys into a PushMessage. handleMessage checks its version condition or version list against this
 * build. showNotification posts the notification, optionally with a downloaded picture, and then
 * reports the push id through ReportStatusTask. A tap opens the message's web link when it has
 * one, otherwise the dashboard.
 */
package org.valrito.hadith.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.valrito.hadith.presentation.contents.dashboard.DashboardActivity
import org.valrito.noorhadith.R
import unnamed.StringUtils2
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.Date

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val providerTag = "fcm"
    private val statusKey = "pushe_id_status"
    private val logTag = "MyFirebaseMsgService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // Check if message contains a data payload.
        if (data.isNotEmpty()) {
            Log.d(logTag, "Message data payload: ${remoteMessage.data}")
            // Any parse failure, such as a non-numeric id or malformed JSON, silently drops the
            // whole message.
            try {
                val message = PushMessage()
                if (data.containsKey("id")) {
                    val id = data["id"]
                    message.id = id?.toInt()
                }
                if (data.containsKey("title")) {
                    message.title = data["title"]
                }
                if (data.containsKey("imageUrl")) {
                    message.imageUrl = data["imageUrl"]
                }
                if (data.containsKey("content")) {
                    message.content = data["content"]
                }
                if (data.containsKey("Url")) {
                    message.url = data["Url"]
                }
                val g = Gson()
                if (data.containsKey("version")) {
                    // Gson writes value and operator straight into the fields, despite the private
                    // setters, e.g. {"value":12,"operator":1}.
                    message.condition = g.fromJson(data["version"], Condition::class.java)
                }
                if (data.containsKey("versions")) {
                    val listType = object : TypeToken<ArrayList<Int?>?>() {}.type
                    // versions is a JSON array such as [9,10]; it is appended to the initially
                    // empty list.
                    val foods: List<Int> = g.fromJson(data["versions"], listType)
                    message.versions.addAll(foods)
                }
                handleMessage(message)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun handleMessage(message: PushMessage) {
        // version this build checks the push's conditions against
        val version = 10
        val condition = message.condition
        // A condition overrides the versions list. Operator 0 needs an exact match, 1 shows when
        // this build is at or below value, and 2 when it is at or above. For example, value 12
        // with operator 1 shows (10 <= 12), but with operator 2 it does not. Any other operator
        // shows nothing.
        if (condition != null) {
            when (condition.operator) {
                0 -> if (version == condition.value) {
                    showNotification(message)
                }
                1 -> if (version <= condition.value) {
                    showNotification(message)
                }
                2 -> if (version >= condition.value) {
                    showNotification(message)
                }
            }
        } else if (message.versions.contains(version)) {
            // Without a condition, the message shows when the list names this build or is empty;
            // [9, 11] suppresses it and [] shows it.
            showNotification(message)
        } else if (message.versions.isEmpty()) {
            showNotification(message)
        }
    }

    /**
     * A new thread keeps the blocking network call off the caller; the result is never awaited.
     */
    private fun reportStatus(id: Int) {
        val thread: Runnable = ReportStatusTask(id)
        Thread(thread).start()
    }

    private fun showNotification(message: PushMessage) {
        val intent = createIntent(message)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 is shared by every notification; ONE_SHOT lets the pending intent fire
        // only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = getString(R.string.app_name)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Downloaded synchronously. It is null when there is no URL, the download fails or the
        // data is not an image, and then the plain style is kept.
        val bitmap = loadBitmap(message.imageUrl)
        val defaultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setLargeIcon(defaultBitmap)
                .setSmallIcon(R.mipmap.ic_launcher_mono)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        if (bitmap != null) {
            notificationBuilder.setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap))
        }
        val notificationManager: NotificationManager?
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; there, the channel must exist before notify or the
        // notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // Epoch seconds are reduced below Int.MAX_VALUE to fit an Int. Two messages posted in the
        // same second share an id, so the later one replaces the earlier.
        val id = ((Date().time / 1000L) % Int.MAX_VALUE).toInt()
        notificationManager.notify(id, notificationBuilder.build())
        // Reported right after posting, not when the user taps the notification.
        if (message.id != null) {
            reportStatus(message.id!!)
        }
    }

    private fun loadBitmap(url: String?): Bitmap? {
        if (url == null) {
            return null
        }
        try {
            val pictureUrl = URL(url)
            val connection = pictureUrl.openConnection()
            val inputStream = connection.inputStream
            return BitmapFactory.decodeStream(inputStream)
        } catch (exception: IOException) {
        }
        return null
    }

    private fun createIntent(message: PushMessage): Intent {
        // Only schemes starting with http, covering http and https, open externally; anything else
        // falls back to the dashboard.
        if (with(StringUtils2) { message.url.isNotEmpty() }) {
            val uri = Uri.parse(message.url)
            if (uri.scheme?.startsWith("http") == true) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                return intent
            }
        }
        val intent = Intent(applicationContext, DashboardActivity::class.java)
        // NEW_TASK is needed because the activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    class PushMessage {
        var id: Int? = null
        var title: String? = null
        var content: String? = null
        var imageUrl: String? = null
        var url: String? = null
        var condition: Condition? = null
        val versions: MutableList<Int> = ArrayList()

        companion object
    }

    /**
     * Filled only by Gson. Both fields default to 0, so a missing operator means an exact match.
     */
    class Condition {
        var value = 0
            private set
        var operator = 0
            private set

        companion object
    }
}
