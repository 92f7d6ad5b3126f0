package unnamed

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

import java.io.IOException

import org.valrito.account.INoorAccount
import org.valrito.hadith.client.ClientConfig

/**
 * Represent hadith synchronization adapter.
 * The contents to synchronize are chosen by a bit mask stored in the extras of the
 * requested sync under the key "sync_content".
 * If extras has no value for this key, all hadith contents will be synchronized.
 */
class HadithSyncAdapter(context: Context, autoInitialize: Boolean) :
        AbstractThreadedSyncAdapter(context, autoInitialize) {

    private val accountManager: AccountManager = AccountManager.get(context)
    private val context: Context = context

    /**
     * Called by the Android system in response to a request to run the sync adapter.
     * [AbstractThreadedSyncAdapter] guarantees that this will be called on a non-UI thread,
     * so it is safe to perform blocking I/O here.
     *
     * The syncResult argument allows you to pass information back to the method that triggered
     * the sync.
     *
     * @param account     An account instance which requested this sync.
     * @param extras      Parameters of this sync.
     * @param authority   The authority of this sync.
     * @param provider    A [ContentProviderClient] object for this sync.
     * @param syncResult  A [SyncResult] object to pass back to the system.
     */
    override fun onPerformSync(account: Account, extras: Bundle, authority: String,
                               provider: ContentProviderClient, syncResult: SyncResult) {
        // A missing key defaults to 31 = 1|2|4|8|16, which sets every content flag. This matches
        // requestFullSync and the periodic sync extras.
        val syncContent = extras.getInt("sync_content", 31)
        // The token itself is discarded. If fetching it throws, no content manager runs. Passing
        // true lets AccountManager post a notification when the user must sign in again.
        try {
            // get the auth token for the current account
            accountManager.blockingGetAuthToken(
                    account, ClientConfig.authTokenType, true)

            /* Sync tags */
            if (syncContent.and(8) > 0)
                // Contents run in the order tags (8), list (1), bookmarks (16). Each manager's
                // Boolean result is ignored, and none of them writes to syncResult.
                TagSyncManager.getInstance(context).sync(syncResult)
            /** List */
            if (syncContent.and(1) > 0)
                CompactSyncManager.getInstance(context).sync(syncResult)
            /* Nothing is synced for the flags 2 and 4 */
            if (syncContent.and(2) > 0) {
            }
            if (syncContent.and(4) > 0) {
            }
            /** Bookmark */
            if (syncContent.and(0x10) > 0) {
                BookmarkSyncManager.getInstance(context).sync(syncResult)
            }

        } catch (e: OperationCanceledException) {
            // Cancellation is only logged; no counter in syncResult is raised.
            e.printStackTrace()
        } catch (e: IOException) {
            // numIoExceptions marks the result as a soft error, so the system may retry later.
            syncResult.stats.numIoExceptions++
            e.printStackTrace()
        } catch (e: AuthenticatorException) {
            // numAuthExceptions marks the result as a hard error.
            syncResult.stats.numAuthExceptions++
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other exception is swallowed and leaves syncResult unchanged.
            e.printStackTrace()
        }
    }

    /**
     * Provide accessors to heavily used request for synchronization.
     *
     */
    companion object SyncRequests {

        /**
         * Request a full synchronization for all hadith records.
         */
        fun requestFullSync() {
            // 31 selects all five content flags.
            requestSyncContent(31)
        }

        /**
         * Request a synchronization for the given contents.
         *
         * @param syncConstant combination of synchronization option integer values.
         */
        fun requestSyncContent(syncConstant: Int) {
            // No caller extras; only the flags set in requestSync are sent.
            requestSync(syncConstant, null)
        }

        /**
         * Request a synchronization for the given contents with extras.
         *
         * @param syncConstant combination of synchronization option integer values.
         * @param extras extra values added to the sync request, may be `null`.
         */
        fun requestSync(syncConstant: Int, extras: Bundle?) {
            // Get the current account
            val account = INoorAccount.getInstance().getCurrentAccount()
            // With no current account, nothing is requested.
            account?.also {
                val bundle = Bundle()
                extras?.also {
                    // Caller extras go in first, so the manual, expedited and sync_content values
                    // below overwrite any same-named keys.
                    bundle.putAll(it)
                }
                // MANUAL makes the system ignore backoff and the sync settings, and EXPEDITED
                // moves the request to the front of the queue.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                bundle.putInt("sync_content", syncConstant)
                ContentResolver.requestSync(it,
                        "org.valrito.inoor.sync.hadith", bundle)
            }
        }

        /**
         * Set content sync availability for current process' account.
         *
         * @param able `true` if this content can be syncable for current account, else `false`.
         * @see INoorAccount.getCurrentAccount
         */
        fun setSyncable(able: Boolean) {
            // Get the current account
            val account = INoorAccount.getInstance().getCurrentAccount()
            // With no current account this does nothing. Syncable state is 1 for on and 0 for off.
            account?.also {
                ContentResolver.setIsSyncable(it,
                        "org.valrito.inoor.sync.hadith", if (able) 1 else 0)
            }
        }

        /**
         * Set automatic synchronization for current process' account.
         *
         * @param autoSync `true` for allowing `account` to automatically syncs all contents, else `false`.
         * @see INoorAccount.getCurrentAccount
         */
        fun setAutomaticSync(autoSync: Boolean) {
            // Get the current account
            val account = INoorAccount.getInstance().getCurrentAccount()
            account?.also {
                ContentResolver.setSyncAutomatically(it,
                        "org.valrito.inoor.sync.hadith", autoSync)
            }
        }

        /**
         * Set periodic synchronization of all contents for current process' account
         * with interval of 2 days.
         *
         * @param isAbled `true` to add the periodic sync, `false` to remove it.
         * @see INoorAccount.getCurrentAccount
         */
        fun setPeriodicSync(isAbled: Boolean) {
            // Get the current account
            val account = INoorAccount.getInstance().getCurrentAccount()
            account?.also {
                // Periodic syncs are keyed by account, authority and extras, so removal only
                // matches if it passes the same bundle, with sync_content 31.
                val extras = Bundle()
                extras.putInt("sync_content", 31)
                // 172800 s = 2 × 24 × 3600, that is two days.
                if (isAbled) {
                    // two days, in seconds
                    ContentResolver.addPeriodicSync(it, "org.valrito.inoor.sync.hadith",
                            extras, 172800L)
                } else {
                    ContentResolver.removePeriodicSync(it, "org.valrito.inoor.sync.hadith",
                            extras)
                }
            }
        }

        /**
         * Check the state of current synchronization of hadith contents.
         *
         * @return `true` if there is active sync for the hadith authority of current [Account],
         * else `false`.
         */
        fun isSyncing(): Boolean {
            // Get the current account
            val account = INoorAccount.getInstance().getCurrentAccount()
            account?.also {
                val syncs = ContentResolver.getCurrentSyncs()
                // Both account and authority must match; a sync of this account under another
                // authority does not count.
                if (syncs.any { syncInfo -> syncInfo.account == it && syncInfo.authority == "org.valrito.inoor.sync.hadith" }) {
                    return true
                }
            }
            // Also reached when there is no current account.
            return false
        }
    }
}
