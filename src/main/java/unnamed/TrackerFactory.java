/*
 * Dagger factory for HadithService: every get asks the module's create again and keeps nothing; a
 * null result throws NullPointerException carrying the shown message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the remote hadith service from its module.
 */
public final class TrackerFactory implements Factory<HadithService> {
  private final HadithServiceFactory module;

  private TrackerFactory(HadithServiceFactory module) {
    this.module = module;
  }

  @Override
  public HadithService get() {
    return Preconditions.checkNotNull(module.create(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrackerFactory create(HadithServiceFactory module) {
    return new TrackerFactory(module);
  }
}
