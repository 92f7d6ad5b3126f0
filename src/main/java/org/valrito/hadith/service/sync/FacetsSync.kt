/*
 * Runs the facet part of a sync through an ISyncServices taken from a Dagger repository component
 * built in init. The companion stores the first instance it builds and hands it back afterwards.
 */
package org.valrito.hadith.service.sync

import android.content.Context
import android.content.SyncResult
import org.valrito.hadith.injection.DaggerRepositoryComponent
import org.valrito.hadith.repository.local.LocalModule
import org.valrito.hadith.service.ISyncServices
import org.valrito.hadith.service.ServiceModule

class FacetsSync(context: Context) {

    lateinit var serviceCompact: ISyncServices

    companion object {

        @Volatile
        private var INSTANCE: FacetsSync? = null

        fun getInstance(context: Context) =
                INSTANCE ?: synchronized(this) {
                    FacetsSync(context).also { INSTANCE = it }
                }
    }

    init {
        val appComponent = DaggerRepositoryComponent.builder()
                .serviceModule(ServiceModule(context))
                .localModule(LocalModule(context))
                .build()
        serviceCompact = appComponent.getSyncServicesProvider().get()
    }

    fun sync(syncResult: SyncResult): Boolean {
        // Unlike the bookmark and tag helpers, syncFacets returns a result object, so success is
        // read through isSuccessful.
        return serviceCompact.syncFacets().isSuccessful()
    }
}
