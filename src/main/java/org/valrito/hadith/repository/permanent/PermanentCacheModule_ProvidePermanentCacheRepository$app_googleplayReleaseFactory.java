/*
 * Acts as a javax.inject Provider whose get() builds a new PermanentCacheRepository on each call,
 * so two calls never return the same instance.
 */
package org.valrito.hadith.repository.permanent;

import javax.inject.Provider;

public final class PermanentCacheModule_ProvidePermanentCacheRepository$app_googleplayReleaseFactory implements Provider {
    public final PermanentCacheModule module;

    public PermanentCacheModule_ProvidePermanentCacheRepository$app_googleplayReleaseFactory(PermanentCacheModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return new PermanentCacheRepository();
    }
}
