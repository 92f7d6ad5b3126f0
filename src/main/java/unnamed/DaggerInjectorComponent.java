package unnamed;

import android.content.Context;

/**
 * Injects dependencies into visited targets; each visit overload picks the injection for its own
 * target type.
 */
public final class DaggerInjectorComponent implements NodeVisitor {
  private cko<Config> config;
  private cko<Context> context;
  private cko<HadithService> tracker;
  private cko<HadithRepository> service;
  private cko<SearchStore> api;
  private cko<ResponseHolder> storage;
  private final RepositoryProvider appModule;

  private DaggerInjectorComponent(SearchStoreFactory apiModuleParam, ContentServiceFactory configModuleParam, HadithServiceFactory trackerModuleParam, RepositoryProvider appModuleParam, RepositoryProvider2 storageModuleParam) {
    this.appModule = appModuleParam;
    initialize(apiModuleParam, configModuleParam, trackerModuleParam, appModuleParam, storageModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: context must be assigned before service, which is built from it.
   */
  private void initialize(final SearchStoreFactory apiModuleParam, final ContentServiceFactory configModuleParam, final HadithServiceFactory trackerModuleParam, final RepositoryProvider appModuleParam, final RepositoryProvider2 storageModuleParam) {
    this.tracker = ceo.a(TrackerFactory.create(trackerModuleParam));
    this.context = ContextFactory.create(appModuleParam);
    this.service = ceo.a(ServiceFactory.create(appModuleParam, context));
    this.config = ceo.a(ConfigFactory.create(configModuleParam));
    this.api = ceo.a(ApiFactory.create(apiModuleParam));
    this.storage = ceo.a(StorageFactory.create(storageModuleParam));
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
   * Four injections in a fixed order, one per held provider.
   */
  private HadithRepository2 injectViewTarget(HadithRepository2 instance) {
    ViewInjector.inject(instance, tracker.a());
    ViewInjector.inject(instance, service.a());
    ViewInjector.inject(instance, config.a());
    ViewInjector.inject(instance, api.a());
    return instance;
  }

  /**
   * All three sync managers are injected from the same storage provider.
   */
  private BookmarkSyncManager injectHolderTarget(BookmarkSyncManager instance) {
    HolderInjector.inject(instance, storage.a());
    return instance;
  }

  private CompactSyncManager injectItemTarget(CompactSyncManager instance) {
    ItemInjector.inject(instance, storage.a());
    return instance;
  }

  private TagSyncManager injectListTarget(TagSyncManager instance) {
    ListInjector.inject(instance, storage.a());
    return instance;
  }

  public static final class Builder {
    private SearchStoreFactory apiModule;
    private HadithServiceFactory trackerModule;
    private ContentServiceFactory configModule;
    private RepositoryProvider appModule;
    private RepositoryProvider2 storageModule;

    private Builder() {
    }

    public Builder setAppModule(RepositoryProvider appModule) {
      this.appModule = cer.a(appModule);
      return this;
    }

    public Builder setStorageModule(RepositoryProvider2 storageModule) {
      this.storageModule = cer.a(storageModule);
      return this;
    }

    /**
     * Only the api, tracker and config modules get defaults. They have no setters, so they are
     * always fresh instances. The app and storage modules come only from their setters.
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
      // Both required modules are passed to cer.a with their class before construction.
      cer.a(appModule, RepositoryProvider.class);
      cer.a(storageModule, RepositoryProvider2.class);
      return new DaggerInjectorComponent(apiModule, configModule, trackerModule, appModule, storageModule);
    }
  }
}
