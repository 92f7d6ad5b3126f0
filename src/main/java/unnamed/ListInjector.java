/*
 * Static helper only; neither argument is checked before the assignment.
 */
package unnamed;

/**
 * Sets the injected field of TagSyncManager.
 */
public final class ListInjector {
  private ListInjector() {
  }

  public static void inject(TagSyncManager instance, ResponseHolder serviceCompact) {
    instance.serviceCompact = serviceCompact;
  }
}
