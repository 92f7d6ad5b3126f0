package org.valrito.hadith.service.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import unnamed.HadithSyncAdapter

/**
 * onBind dereferences the adapter, which relies on onCreate having run first.
 */
class HadithSyncService : Service() {
    // Storage for an instance of the sync adapter
    private var syncAdapter: HadithSyncAdapter? = null

    // Object to use as a thread-safe lock
    private val syncLock = Any()

    /*
 * Instantiate the sync adapter object.
 */
    override fun onCreate() {
        // The lock and the null check together keep at most one adapter per service instance.
        synchronized(syncLock) {

            // If the adapter was null, then create a new one
            if (syncAdapter == null) {
                syncAdapter = HadithSyncAdapter(applicationContext, true)
            }
        }
    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    override fun onBind(intent: Intent): IBinder? {
        /*
         * Get the object that allows external
         * processes to call onPerformSync().
         */
        return syncAdapter!!.syncAdapterBinder
    }
}
