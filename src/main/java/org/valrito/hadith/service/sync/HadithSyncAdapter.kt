/*
 * Lets the app request, schedule and inspect syncs of one authority for the INoorAccount account,
 * and performs those syncs. Each request carries a "sync_content" bitmask in its extras, and
 * onPerformSync reads it back to call the tags, bookmarks and facets helpers for the set bits, in
 * that order. Every companion method does nothing when the account is null.
 */
package org.valrito.hadith.service.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import org.valrito.account.INoorAccount
import java.io.IOException

/**
 * Define a sync adapter for the app.
 */
class HadithSyncAdapter(context: Context, autoInitialize: Boolean) :
        AbstractThreadedSyncAdapter(context, autoInitialize) {

    companion object {

        /**
         * request full sync
         */
        fun requestFullSync() {
            // 31: all sync content bits
            requestSync(31)
        }

        /**
         * Manual makes the request ignore the automatic-sync setting and back-off, and expedited
         * puts it ahead of queued syncs. syncContent is the bitmask that onPerformSync decodes.
         */
        fun requestSync(syncContent: Int) {
            val account = INoorAccount.get().account
            if (account != null) {
                val bundle = Bundle()
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                bundle.putInt("sync_content", syncContent)
                ContentResolver.requestSync(account, "org.valrito.inoor.sync.hadith", bundle)
            }
        }

        /**
         * True only while a sync for this account on this authority is among the current syncs;
         * false when there is no account.
         */
        fun isSyncing(): Boolean {
            val account = INoorAccount.get().account
            if (account != null) {
                for (item in ContentResolver.getCurrentSyncs()) {
                    if (item.account == account && item.authority == "org.valrito.inoor.sync.hadith") {
                        return true
                    }
                }
            }
            return false
        }

        fun setAutoSync(value: Boolean) {
            val account = INoorAccount.get().account
            if (account != null)
                ContentResolver.setSyncAutomatically(account, "org.valrito.inoor.sync.hadith", value)
        }

        fun setPeriodicSync(value: Boolean) {
            val account = INoorAccount.get().account
            if (account != null) {
                // The add and remove paths build the same extras because removePeriodicSync
                // matches a periodic sync by account, authority and extras.
                val bundle = Bundle()
                bundle.putInt("sync_content", 31)
                // period in seconds: every two days
                if (value)
                    ContentResolver.addPeriodicSync(account, "org.valrito.inoor.sync.hadith", bundle, 172800)
                else
                    ContentResolver.removePeriodicSync(account, "org.valrito.inoor.sync.hadith", bundle)

            }
        }

        fun setSyncable(value: Boolean) {
            val account = INoorAccount.get().account
            if (account != null)
                ContentResolver.setIsSyncable(account, "org.valrito.inoor.sync.hadith", if (value) 1 else 0)
        }
    }

    init {
        AccountManager.get(context)
    }

    override fun onPerformSync(account: Account, extras: Bundle, authority: String,
                               provider: ContentProviderClient, syncResult: SyncResult) {
        // A missing key defaults to 31, which sets bits 1, 2, 4, 8 and 16, so every part below
        // runs. For example, 9 (8 + 1) runs tags and bookmarks but not facets.
        val syncContent = extras.getInt("sync_content", 31)
        try {
            // The token is fetched before any part runs, so if it fails, all three parts are
            // skipped and control goes to the catches below.
            INoorAccount.get().getAuthToken(true)

            // bit 8: tags
            if (syncContent and 8 > 0)
                TagsSync.getInstance(context).sync(syncResult)
            // bit 1: bookmarks
            if (syncContent and 1 > 0)
                BookmarksSync.getInstance(context).sync(syncResult)
            // bit 16: facets
            if (syncContent and 0x10 > 0)
                FacetsSync.getInstance(context).sync(syncResult)
        } catch (e: OperationCanceledException) {
            e.printStackTrace()
        } catch (e: IOException) {
            syncResult.stats.numIoExceptions++
            e.printStackTrace()
        } catch (e: AuthenticatorException) {
            syncResult.stats.numAuthExceptions++
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
