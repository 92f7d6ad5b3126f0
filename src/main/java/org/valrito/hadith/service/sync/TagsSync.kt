/*
 * Runs the tag part of a sync in the same way as the other helpers: a cached instance, a Dagger
 * component built from the context, and a sync that returns the result of syncTags.
 */
package org.valrito.hadith.service.sync

import android.content.Context
import android.content.SyncResult
import org.valrito.hadith.injection.DaggerRepositoryComponent
import org.valrito.hadith.repository.local.LocalModule
import org.valrito.hadith.service.ISyncServices
import org.valrito.hadith.service.ServiceModule

class TagsSync(context: Context) {

    lateinit var serviceCompact: ISyncServices

    companion object {

        @Volatile
        private var INSTANCE: TagsSync? = null

        fun getInstance(context: Context) =
                INSTANCE ?: synchronized(this) {
                    TagsSync(context).also { INSTANCE = it }
                }
    }

    /**
     * The services provider is read once here, so every later sync call reuses the same
     * ISyncServices.
     */
    init {
        val appComponent = DaggerRepositoryComponent.builder()
                .serviceModule(ServiceModule(context))
                .localModule(LocalModule(context))
                .build()
        serviceCompact = appComponent.getSyncServicesProvider().get()
    }

    fun sync(syncResult: SyncResult): Boolean {
        return serviceCompact.syncTags()
    }
}
