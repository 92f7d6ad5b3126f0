/*
 * Acts as a javax.inject Provider whose get() builds a new TemporaryCacheRepository on each call,
 * so two calls never return the same instance.
 */
package org.valrito.hadith.repository.temporary;

import javax.inject.Provider;

public final class TemporaryCacheModule_ProvideTemporaryCacheRepository$app_googleplayReleaseFactory implements Provider {
    public final TemporaryCacheModule module;

    public TemporaryCacheModule_ProvideTemporaryCacheRepository$app_googleplayReleaseFactory(TemporaryCacheModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return new TemporaryCacheRepository();
    }
}
