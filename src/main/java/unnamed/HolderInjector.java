/*
 * Direct field write, so the field must be visible in this package; null is stored as given.
 */
package unnamed;

/**
 * Sets the injected field of BookmarkSyncManager.
 */
public final class HolderInjector {
  private HolderInjector() {
  }

  public static void inject(BookmarkSyncManager instance, ResponseHolder serviceCompact) {
    instance.serviceCompact = serviceCompact;
  }
}
