/*
 * Assigns the field outright, replacing whatever was set before, null included.
 */
package unnamed;

/**
 * Sets the injected field of CompactSyncManager.
 */
public final class ItemInjector {
  private ItemInjector() {
  }

  public static void inject(CompactSyncManager instance, ResponseHolder serviceCompact) {
    instance.serviceCompact = serviceCompact;
  }
}
