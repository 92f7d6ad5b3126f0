package org.valrito.hadith.repository.local;

import android.content.Context;

import com.transitionseverywhere.R$id;

import javax.inject.Provider;

public final class LocalModule_ContextFactory implements Provider {
    public final LocalModule module;

    public LocalModule_ContextFactory(LocalModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        Context provided = module.context;
        R$id.c(provided, "Cannot return null from a non-@Nullable @Provides method");
        return provided;
    }
}
