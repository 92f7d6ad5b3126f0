/*
 * Wires dependencies into four kinds of objects through the NodeVisitor interface, using Dagger's
 * internal helpers. The Builder takes two required modules and default-constructs the other three.
 * The constructor passes all five modules to initialize, which turns each factory into a provider.
 * Every provider except context is wrapped in DoubleCheck, so each of those yields one cached
 * instance per component. Each visit overload hands its argument to an injector helper, which
 * pulls values from the matching providers.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInjectorComponent implements NodeVisitor {
  private Provider<Config> config;
  private Provider<Context> context;
  private Provider<HadithService> tracker;
  private Provider<HadithRepository> service;
  private Provider<SearchStore> api;
  private Provider<ResponseHolder> storage;
  private final RepositoryProvider appModule;

  private DaggerInjectorComponent(SearchStoreFactory apiModuleParam, ContentServiceFactory configModuleParam, HadithServiceFactory trackerModuleParam, RepositoryProvider appModuleParam, RepositoryProvider2 storageModuleParam) {
    this.appModule = appModuleParam;
    initialize(apiModuleParam, configModuleParam, trackerModuleParam, appModuleParam, storageModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * context must be assigned before ServiceFactory.create reads it. If that line moved below, a
   * null provider would be passed to the service factory.
   */
  private void initialize(final SearchStoreFactory apiModuleParam, final ContentServiceFactory configModuleParam, final HadithServiceFactory trackerModuleParam, final RepositoryProvider appModuleParam, final RepositoryProvider2 storageModuleParam) {
    // DoubleCheck.provider computes the wrapped value once, on first get, and returns that same
    // instance on every later call.
    this.tracker = DoubleCheck.provider(TrackerFactory.create(trackerModuleParam));
    this.context = ContextFactory.create(appModuleParam);
    this.service = DoubleCheck.provider(ServiceFactory.create(appModuleParam, context));
    this.config = DoubleCheck.provider(ConfigFactory.create(configModuleParam));
    this.api = DoubleCheck.provider(ApiFactory.create(apiModuleParam));
    this.storage = DoubleCheck.provider(StorageFactory.create(storageModuleParam));
  }

  @Override
  public void visit(HadithRepository2 hadithRepository2) {
    injectViewTarget(hadithRepository2);
  }

  @Override
  public void visit(BookmarkSyncManager bookmarkSyncManager) {
    injectHolderTarget(bookmarkSyncManager);
  }

  @Override
  public void visit(CompactSyncManager compactSyncManager) {
    injectItemTarget(compactSyncManager);
  }

  @Override
  public void visit(TagSyncManager tagSyncManager) {
    injectListTarget(tagSyncManager);
  }

  /**
   * Receives values from the tracker, service, config and api providers, in that order. Each get
   * after the first returns the cached instance.
   */
  private HadithRepository2 injectViewTarget(HadithRepository2 instance) {
    ViewInjector.inject(instance, tracker.get());
    ViewInjector.inject(instance, service.get());
    ViewInjector.inject(instance, config.get());
    ViewInjector.inject(instance, api.get());
    return instance;
  }

  /**
   * Each of the three sync managers receives only the storage value, so within one component all
   * of them share the same cached instance.
   */
  private BookmarkSyncManager injectHolderTarget(BookmarkSyncManager instance) {
    HolderInjector.inject(instance, storage.get());
    return instance;
  }

  private CompactSyncManager injectItemTarget(CompactSyncManager instance) {
    ItemInjector.inject(instance, storage.get());
    return instance;
  }

  private TagSyncManager injectListTarget(TagSyncManager instance) {
    ListInjector.inject(instance, storage.get());
    return instance;
  }

  /**
   * Only the app and storage modules have setters. The other three module fields are always filled
   * with defaults in build.
   */
  public static final class Builder {
    private SearchStoreFactory apiModule;
    private HadithServiceFactory trackerModule;
    private ContentServiceFactory configModule;
    private RepositoryProvider appModule;
    private RepositoryProvider2 storageModule;

    private Builder() {
    }

    public Builder setAppModule(RepositoryProvider appModule) {
      // checkNotNull rejects a null module when it is set, not later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setStorageModule(RepositoryProvider2 storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    /**
     * Defaults stay stored in this builder, so a second build reuses the same module objects. Each
     * call still creates a new component with its own providers, so cached instances are not
     * shared between components.
     */
    public NodeVisitor build() {
      if (apiModule == null) {
        this.apiModule = new SearchStoreFactory();
      }
      if (trackerModule == null) {
        this.trackerModule = new HadithServiceFactory();
      }
      if (configModule == null) {
        this.configModule = new ContentServiceFactory();
      }
      // Both required modules are checked with their class before construction.
      Preconditions.checkBuilderRequirement(appModule, RepositoryProvider.class);
      // checkBuilderRequirement throws IllegalStateException naming the class when that module was
      // never set.
      Preconditions.checkBuilderRequirement(storageModule, RepositoryProvider2.class);
      return new DaggerInjectorComponent(apiModule, configModule, trackerModule, appModule, storageModule);
    }
  }
}
