package org.valrito.hadith.repository.local

import android.content.Context
import javax.inject.Provider

class `LocalModule_ProvideLocalRepository$app_googleplayReleaseFactory`(
    module: LocalModule,
    contextProvider: Provider<Context>
) : Provider<ILocalRepository> {
    /**
     * Builds LocalRepository on the first call and stores it in LocalRepository.instance. Later
     * calls return the stored instance.
     */
    override fun get(): ILocalRepository {
        // the context is resolved but the repository does not take it
        contextProvider.get()
        return LocalRepository.getInstance()
    }

    val module: LocalModule = module
    val contextProvider: Provider<Context> = contextProvider

}
