/*
 * Builds the app's repository and sync-service dependencies for RepositoryComponent. The private
 * constructor makes one provider per dependency from the module factories. Every provider except
 * the context one is wrapped in DoubleCheck.provider, so each of those objects is created on first
 * get() and then shared for the life of this component. Components come only from builder(), which
 * supplies default PermanentCacheModule, TemporaryCacheModule and RemoteModule instances when none
 * is set, but requires localModule and serviceModule.
 */
package org.valrito.hadith.injection;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.valrito.hadith.repository.local.ILocalRepository;
import org.valrito.hadith.repository.local.LocalModule;
import org.valrito.hadith.repository.local.LocalModule_ContextFactory;
import org.valrito.hadith.repository.local.LocalModule_ProvideLocalRepository$app_googleplayReleaseFactory;
import org.valrito.hadith.repository.permanent.IPermanentCacheRepository;
import org.valrito.hadith.repository.permanent.PermanentCacheModule;
import org.valrito.hadith.repository.permanent.PermanentCacheModule_ProvidePermanentCacheRepository$app_googleplayReleaseFactory;
import org.valrito.hadith.repository.remote.IRemoteRepository;
import org.valrito.hadith.repository.remote.RemoteModule;
import org.valrito.hadith.repository.remote.RemoteModule_ProvideRemoteRepository$app_googleplayReleaseFactory;
import org.valrito.hadith.repository.temporary.ITemporaryCacheRepository;
import org.valrito.hadith.repository.temporary.TemporaryCacheModule;
import org.valrito.hadith.repository.temporary.TemporaryCacheModule_ProvideTemporaryCacheRepository$app_googleplayReleaseFactory;
import org.valrito.hadith.service.ISyncServices;
import org.valrito.hadith.service.ServiceModule;
import org.valrito.hadith.service.ServiceModule_ProvideServiceRepository$app_googleplayReleaseFactory;

public final class DaggerRepositoryComponent implements RepositoryComponent {
  /**
   * DoubleCheck makes get() return one cached instance per component, with thread-safe first
   * creation.
   */
  public Provider<IRemoteRepository> remoteRepositoryProvider;

  public Provider<ILocalRepository> localRepositoryProvider;

  /**
   * Unlike the other providers, this one is not wrapped in DoubleCheck, so no caching is added
   * here.
   */
  public Provider<Context> contextProvider;

  public Provider<ITemporaryCacheRepository> temporaryCacheRepositoryProvider;

  public Provider<IPermanentCacheRepository> permanentCacheRepositoryProvider;

  public Provider<ISyncServices> syncServicesProvider;

  private DaggerRepositoryComponent(PermanentCacheModule permanentCacheModule,
      TemporaryCacheModule temporaryCacheModule, RemoteModule remoteModule,
      LocalModule localModule, ServiceModule serviceModule) {

    this.remoteRepositoryProvider = DoubleCheck.provider(new RemoteModule_ProvideRemoteRepository$app_googleplayReleaseFactory(
            remoteModule));
    // The same context factory feeds the local repository factory, so the repository gets its
    // context from LocalModule.
    LocalModule_ContextFactory contextFactory = new LocalModule_ContextFactory(localModule);
    this.contextProvider = contextFactory;
    this.localRepositoryProvider = DoubleCheck.provider(new LocalModule_ProvideLocalRepository$app_googleplayReleaseFactory(
            localModule, contextFactory));

    this.temporaryCacheRepositoryProvider = DoubleCheck.provider(new TemporaryCacheModule_ProvideTemporaryCacheRepository$app_googleplayReleaseFactory(
            temporaryCacheModule));
    this.permanentCacheRepositoryProvider = DoubleCheck.provider(new PermanentCacheModule_ProvidePermanentCacheRepository$app_googleplayReleaseFactory(
            permanentCacheModule));
    this.syncServicesProvider = DoubleCheck.provider(new ServiceModule_ProvideServiceRepository$app_googleplayReleaseFactory(
            serviceModule));
  }

  /**
   * This is the only way to obtain a component, since the constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }


  public static final class Builder {
    /**
     * The module fields are public and can be set directly. Only localModule and serviceModule
     * have setters, which reject null with a NullPointerException from checkNotNull.
     */
    public PermanentCacheModule permanentCacheModule;

    public ServiceModule serviceModule;

    public TemporaryCacheModule temporaryCacheModule;

    public RemoteModule remoteModule;

    public LocalModule localModule;

    private Builder() {
    }

    public Builder localModule(LocalModule localModule) {
      this.localModule = Preconditions.checkNotNull(localModule);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * Fills the three optional slots with no-argument modules, then requires the other two;
     * checkBuilderRequirement throws IllegalStateException naming the missing module class.
     */
    public RepositoryComponent build() {
      if (permanentCacheModule == null) {
        this.permanentCacheModule = new PermanentCacheModule();
      }
      if (temporaryCacheModule == null) {
        this.temporaryCacheModule = new TemporaryCacheModule();
      }
      if (remoteModule == null) {
        this.remoteModule = new RemoteModule();
      }
      Preconditions.checkBuilderRequirement(localModule, LocalModule.class);
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      // Each build() makes a new component with its own cached instances. Calling it again on the
      // same builder reuses the default modules stored by the first call.
      return new DaggerRepositoryComponent(permanentCacheModule, temporaryCacheModule, remoteModule,
          localModule, serviceModule);
    }
  }
}
