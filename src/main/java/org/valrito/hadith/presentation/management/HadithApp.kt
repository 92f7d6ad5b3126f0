/*
 * On creation, the application saves its context for static lookups and initialises the account
 * client from ClientConfig. It also registers an EventBus listener for account changes and sets up
 * analytics and toast styling. The listener either enables sync or wipes local data, depending on
 * whether the account holds credentials.
 */
package org.valrito.hadith.presentation.management

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.valrito.hadith.client.ClientConfig
import org.valrito.account.INoorAccount
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.noorhadith.R
import org.greenrobot.eventbus.ThreadMode
import unnamed.Fonts
import unnamed.HadithSyncAdapter
import unnamed.ToastBuilder

open class HadithApp : Application() {
    private val appName = "NoorHadith"

    override fun onCreate() {
        super.onCreate()
        // Set first, because Configuration.getInstance and getString read it through getContext.
        context = applicationContext
        INoorAccount.createInstance(
            applicationContext,
            ClientConfig.clientKey,
            ClientConfig.clientSecret,
            ClientConfig.scopes,
            ClientConfig.authTokenType
        )
        // accountListener is a property initialised during construction, so it already exists here
        // even though it is declared further down.
        EventBus.getDefault().register(accountListener)
        FirebaseAnalytics.getInstance(this)
            .setUserProperty("app_name", appName)
        ToastBuilder.getInstance()
            .setBackgroundRes(R.drawable.toast_frame)
            .setTypeface(Fonts.LIGHT.loadTypeface(this))
            .setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_small).toFloat())
    }

    // Starts syncing on sign-in; clears local data and server times on sign-out.
    private val accountListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: INoorAccount.AccountChanged) {
            val account = INoorAccount.getInstance()
            // With credentials, sync is made syncable, automatic and periodic, and a full sync is
            // requested. Without them, the main database tables are cleared and the stored server
            // times and search history are reset.
            if (account.hasCredentials()) {
                HadithSyncAdapter.SyncRequests.setSyncable(true)
                HadithSyncAdapter.SyncRequests.setAutomaticSync(true)
                HadithSyncAdapter.SyncRequests.setPeriodicSync(true)
                HadithSyncAdapter.SyncRequests.requestFullSync()
            } else {
                DataProvider.getInstance(DataProvider.Database.Main).clearAllTables()
                Configuration.getInstance().resetServerTimes()
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null

        fun getContext(): Context? {
            return context
        }

        /**
         * Throws NullPointerException if called before onCreate has stored the context.
         */
        fun getString(strId: Int): String {
            return getContext()!!.resources.getString(strId)
        }
    }
}
