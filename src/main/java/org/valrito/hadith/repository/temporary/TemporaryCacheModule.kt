/*
 * Dagger module that provides one TemporaryCacheRepository per component as a singleton, built
 * with no dependencies.
 */
package org.valrito.hadith.repository.temporary

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class TemporaryCacheModule {
    @Provides
    @Singleton
    fun provideTemporaryCacheRepository(): TemporaryCacheRepository
    {
        return TemporaryCacheRepository()
    }
}
