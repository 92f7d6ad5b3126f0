/*
 * Dagger factory for ResponseHolder: each get calls the module's getRepository anew. The
 * constructor is private, so the static create is the only way to build one, and a null result
 * throws NullPointerException.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the sync responses holder from its module.
 */
public final class StorageFactory implements Factory<ResponseHolder> {
  private final RepositoryProvider2 module;

  private StorageFactory(RepositoryProvider2 module) {
    this.module = module;
  }

  @Override
  public ResponseHolder get() {
    return Preconditions.checkNotNull(module.getRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static StorageFactory create(RepositoryProvider2 module) {
    return new StorageFactory(module);
  }
}
