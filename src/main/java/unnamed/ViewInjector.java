/*
 * Members injector for HadithRepository2's four repository fields, writing each one directly. Java
 * picks the overload from the static type of the second argument, so passing a HadithService sets
 * only remoteRepository, and a bare null would not compile because the call is ambiguous.
 */
package unnamed;

/**
 * Sets the injected fields of HadithRepository2, one overload per field type.
 */
public final class ViewInjector {
  private ViewInjector() {
  }

  public static void inject(HadithRepository2 instance, HadithService remoteRepository) {
    instance.remoteRepository = remoteRepository;
  }

  public static void inject(HadithRepository2 instance, HadithRepository localRepository) {
    instance.localRepository = localRepository;
  }

  public static void inject(HadithRepository2 instance, Config searchRepository) {
    instance.searchRepository = searchRepository;
  }

  public static void inject(HadithRepository2 instance, SearchStore permanentCacheRepository) {
    instance.permanentCacheRepository = permanentCacheRepository;
  }
}
