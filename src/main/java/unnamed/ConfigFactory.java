/*
 * Dagger factory for Config: create wraps the module, and each get calls the module's create again
 * without caching; a null result throws NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the search cache from its module.
 */
public final class ConfigFactory implements Factory<Config> {
  private final ContentServiceFactory module;

  private ConfigFactory(ContentServiceFactory module) {
    this.module = module;
  }

  @Override
  public Config get() {
    return Preconditions.checkNotNull(module.create(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(ContentServiceFactory module) {
    return new ConfigFactory(module);
  }
}
