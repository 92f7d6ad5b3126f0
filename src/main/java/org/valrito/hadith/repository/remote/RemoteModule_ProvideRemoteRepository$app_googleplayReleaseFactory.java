/*
 * Acts as a javax.inject Provider that constructs a new RemoteRepository on every get() call, so
 * results are never shared between calls.
 */
package org.valrito.hadith.repository.remote;

import javax.inject.Provider;

public final class RemoteModule_ProvideRemoteRepository$app_googleplayReleaseFactory implements Provider {
    public final RemoteModule module;

    public RemoteModule_ProvideRemoteRepository$app_googleplayReleaseFactory(RemoteModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return new RemoteRepository();
    }
}
