/*
 * Drives a home-screen widget that shows a daily hadith cached in SharedPreferences. onUpdate
 * opens the preferences, points the tap targets at MainActivity, and calls bindWidgetViews for
 * each widget. bindWidgetViews starts a background download when the cached copy is missing or six
 * hours old or older, then draws whatever is already cached. The download thread writes the
 * response's data object and a timestamp back into the same preferences, so a newly fetched hadith
 * appears only on a later update. The refresh button asks for that later update by broadcasting an
 * update request back to this provider.
 */
package org.valrito.sa

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.net.HttpURLConnection
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.domain.models.DailyHadith
import helper.IntentHelper
import org.valrito.noorhadith.R
import org.json.JSONObject

class HadithWidgetProvider : AppWidgetProvider() {
    /**
     * Serves both as the preferences file name and as the key that holds the cached hadith JSON.
     */
    private val dailyHadithKey = "DailyHadith"
    private val widgetAddedKey = "WidgetDayliHadithFlutterAdded"
    private val widgetRemovedKey = "WidgetDayliHadithFlutterRemoved"
    private val lastTimeCalledKey = "LASTTIMECALLED"
    /**
     * Assigned at the start of onUpdate and read by every other method, so none of them may run on
     * an instance before its onUpdate.
     */
    lateinit var preferences: SharedPreferences;
    /**
     * Runs on a worker thread. It reads the whole response body into one string, keeps only its
     * data object, and stores that along with the current time; an exception thrown before the
     * writes is printed and leaves both stored values as they were.
     */
    private fun fetchDailyHadith(hadithProvider: HadithWidgetProvider) {
        try {
            val url = URL(BuildConfig.url("https://api.example/api/hadith/DailyHadith"))
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            println("URL : $url")
            println("Response Code : ${conn.responseCode}")
            BufferedReader(InputStreamReader(conn.inputStream)).use { br ->
                var line: String?
                val response = StringBuffer()
                while (br.readLine().also { line = it } != null) {
                    response.append(line)
                }
                br.close()
                val jsonObject = JSONObject(response.toString())
                val dailyHadith = jsonObject.optJSONObject("data")
                hadithProvider.preferences.edit()
                    .putString(dailyHadithKey, dailyHadith.toString()).apply()
                val today = Calendar.getInstance().time
                // The timestamp is written after the hadith and is the value isFetchedRecently
                // compares against.
                hadithProvider.preferences.edit()
                    .putString(lastTimeCalledKey, Gson().toJson(today, Date::class.java)).apply()
                println("hadith : $dailyHadith")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun startFetchInBackground() {
        // A separate thread keeps the network call off the main thread, where Android forbids it;
        // nothing redraws the widget when the thread finishes.
        Thread {
            fetchDailyHadith(this)
        }.start()
    }

    /**
     * Builds a broadcast that re-sends ACTION_APPWIDGET_UPDATE to this provider for one widget, so
     * tapping refresh runs onUpdate again for that id. Using widgetId as the request code keeps a
     * distinct PendingIntent for each widget. FLAG_IMMUTABLE is added on Android 12 and later,
     * which require a mutability flag.
     */
    private fun createUpdatePendingIntent(context: Context, widgetId: Int): PendingIntent {
        val intent = Intent(context, HadithWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        val widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.notifyAppWidgetViewDataChanged(widgetId,R.id.txt_read)
        return PendingIntent.getBroadcast(
            context, widgetId, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Fills the text views from the cached hadith, not from the fetch it may start, because that
     * fetch finishes later. If nothing is cached, the text views keep the layout's content. A null
     * short text or translation throws, is caught, and leaves the views already set in place.
     */
    private fun bindWidgetViews(context: Context, views: RemoteViews, widgetId: Int) {
        if (!isFetchedRecently()) {
            startFetchInBackground()
            println("didn't get today")
        }
        views.setOnClickPendingIntent(R.id.btn_refresh, createUpdatePendingIntent(context, widgetId))
        println("gson:${preferences.getString(dailyHadithKey, null)}")
        val gson = Gson()
        val hadith = gson.fromJson(
            preferences.getString(dailyHadithKey, null),
            DailyHadith::class.java
        )
        if (hadith != null) {
            val sp = SpannableStringBuilder()
            try {
                val dailyIntent = Intent(context, MainActivity::class.java)
                val dailyPendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.getActivity(
                        context, 0, dailyIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                else PendingIntent.getActivity(
                    context, 0, dailyIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )

                var color = context.resources.getColor(R.color.blue_50)
                sp.setSpan(ForegroundColorSpan(color), 0, sp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val text = hadith.hadithShortText
                views.setTextViewText(R.id.txt_read, hadith.qael)
                views.setOnClickPendingIntent(R.id.btn_refresh, createUpdatePendingIntent(context, widgetId))
                // HTML in the stored text is parsed and then flattened to plain text before it is
                // shown.
                sp.append(HtmlCompat.fromHtml(text!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
                views.setTextViewText(R.id.txt_hadith, sp)
                println("shared:" + hadith.hadithShortText)
                views.setTextViewText(
                    R.id.txt_translation,
                    HtmlCompat.fromHtml(hadith.translateShortText!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        .toString()
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * True only when a stored fetch time exists, lies before now, and is less than six hours old.
     * For example, a last fetch at 08:00:00 checked at 13:30:00 gives a diff of 19,800,000 ms,
     * under 21,600,000, so the result is true. At 14:00:00 the diff equals the limit, so the
     * result is false. A missing time, or a clock set behind the stored time, also yields false
     * and so triggers a new fetch.
     */
    private fun isFetchedRecently(): Boolean {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val today = Calendar.getInstance().time
        // formatting and parsing again drops the milliseconds
        val todayInMilli =
            dateFormat.parse(dateFormat.format(today)).time
        if (preferences.getString(lastTimeCalledKey, null) != null) {
            println("lasttime is not null" + preferences.getString(lastTimeCalledKey, null))
            val gson = Gson()

            val lastTime = gson.fromJson(
                preferences.getString(lastTimeCalledKey, null),
                Date::class.java
            )
            println("today : $today")
            println("is equal" + (today == lastTime).toString())
            val lastTimeInMilli = dateFormat.parse(dateFormat.format(lastTime)).time
            val diff = todayInMilli - lastTimeInMilli
            println("todayInMilli - lastTimeInMilli : $diff")
            // fetched less than six hours ago
            if (todayInMilli > lastTimeInMilli && diff < (6 * 60 * 60 * 1000)) {
                return true
            }
        }
        return false
    }

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {

        // Opened before any widget is bound, because bindWidgetViews and the fetch thread both
        // read this field.
        preferences =
            context!!.getSharedPreferences(dailyHadithKey, Context.MODE_PRIVATE)

        appWidgetIds?.forEach { widgetId ->
            val views = RemoteViews(
                context.packageName,
                R.layout.hadith_widget_layout
            )
            val gson = Gson()

            val dailyHadith = gson.fromJson(
                preferences.getString(dailyHadithKey, null),
                DailyHadith::class.java
            )
            val hadithId = dailyHadith?.hadithId
            // The cached hadith id, parsed as a Uri, is handed with MainActivity to IntentHelper.
            // The result is the tap action shared by the three views below.
            val activityIntent = IntentHelper.createPendingIntent(
                context,
                MainActivity::class.java, Uri.parse(hadithId.toString())
            )
            views.setOnClickPendingIntent(R.id.widget_layout, activityIntent)
            views.setOnClickPendingIntent(R.id.txt_hadith, activityIntent)
            views.setOnClickPendingIntent(R.id.txt_translation, activityIntent)
            bindWidgetViews(context, views, widgetId)
            // Pushes the finished views to the widget; changes made to views after this call would
            // not reach it.
            appWidgetManager?.updateAppWidget(widgetId, views)
        }

    }
}
