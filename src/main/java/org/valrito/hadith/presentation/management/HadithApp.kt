package org.valrito.hadith.presentation.management

import android.annotation.SuppressLint
import android.content.Context
import org.valrito.account.INoorAccount
import org.valrito.hadith.repository.local.DataProvider
import org.valrito.noorhadith.R
import unnamed.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountConstants
import unnamed.AnalyticsTracker
import unnamed.BaseApplication
import unnamed.EventBusProvider
import unnamed.FontProvider
import unnamed.HadithSyncAdapter
import unnamed.ToastBuilder

open class HadithApp : BaseApplication() {
    private val appName = "NoorHadith"

    override fun onCreate() {
        super.onCreate()
        // Set first, because Configuration.getInstance and getString below depend on this context.
        context = applicationContext
        INoorAccount.createInstance(
            applicationContext,
            AccountConstants.clientId,
            AccountConstants.clientSecret,
            AccountConstants.scope,
            AccountConstants.authTokenType
        )
        // accountListener is a property initializer, so it already exists here even though it is
        // declared below.
        EventBusProvider.getInstance().register(accountListener)
        AnalyticsTracker.getInstance()
            .setAppName(appName)
        ToastBuilder.getInstance()
            .setBackgroundRes(R.drawable.toast_frame)
            .setTypeface(FontProvider.LIGHT.getTypeface(this))
            .setTextSize(resources.getDimensionPixelSize(R.dimen.text_size_small).toFloat())
    }

    // Starts syncing on sign-in; clears local data and server times on sign-out.
    private val accountListener = object {
        // Runs on the main thread, so the sync calls and the table clearing below happen there.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: INoorAccount.AccountChanged) {
            val account = INoorAccount.getInstance()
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

        /**
         * Null until onCreate has run.
         */
        fun getContext(): Context? {
            return context
        }

        /**
         * Throws if called before onCreate has stored the context.
         */
        fun getString(strId: Int): String {
            return getContext()!!.resources.getString(strId)
        }
    }
}
