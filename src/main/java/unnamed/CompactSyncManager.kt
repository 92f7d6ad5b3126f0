/*
 * Holds an injected ResponseHolder and exposes it through a per-process shared instance. sync
 * ignores its SyncResult and returns serviceCompact.isSuccess() as the outcome.
 */
package unnamed

import android.content.Context
import android.content.SyncResult

import javax.inject.Inject

class CompactSyncManager(context: Context) {
    @Inject
    lateinit var serviceCompact: ResponseHolder

    /**
     * visit must fill serviceCompact here, before any sync call, because reading an unset lateinit
     * field throws.
     */
    init {
        DaggerInjectorComponent.builder()
                .setStorageModule(RepositoryProvider2(context))
                .setAppModule(RepositoryProvider(context))
                .build()
                .visit(this)
    }

    fun sync(syncResult: SyncResult): Boolean {
        return serviceCompact.isSuccess()
    }

    companion object CompactSyncManagerFactory {
        @Volatile
        private var instance: CompactSyncManager? = null

        /** Returns the shared instance, creating it on first use. */
        fun getInstance(context: Context): CompactSyncManager {
            // Once instance is set, later calls return it and their context is not used.
            return instance ?: synchronized(this) {
                val c = CompactSyncManager(context)
                instance = c
                c
            }
        }
    }
}
