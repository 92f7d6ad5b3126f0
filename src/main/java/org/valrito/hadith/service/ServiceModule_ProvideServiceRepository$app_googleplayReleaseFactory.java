/*
 * Acts as a javax.inject Provider whose get() returns the object from
 * ServiceCompact.Companion.getInstance() instead of constructing one, so that call decides the
 * instance's lifetime.
 */
package org.valrito.hadith.service;

import javax.inject.Provider;

public final class ServiceModule_ProvideServiceRepository$app_googleplayReleaseFactory implements Provider {
    public final ServiceModule module;

    public ServiceModule_ProvideServiceRepository$app_googleplayReleaseFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return ServiceCompact.Companion.getInstance();
    }
}
