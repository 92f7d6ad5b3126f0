/*
 * Supplies the Context held by a LocalModule to the injection graph. When the module returns null,
 * it throws a NullPointerException carrying a message instead of handing null on.
 */
package org.valrito.hadith.repository.local;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalModule_ContextFactory implements Provider {
    public final LocalModule module;

    public LocalModule_ContextFactory(LocalModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Context provided = module.getContext();
        Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
        return provided;
    }
}
