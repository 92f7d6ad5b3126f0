/*
 * Dagger factory for SearchStore: get defers to the module's create on every call, keeping
 * nothing, and turns a null result into a NullPointerException with the shown message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the permanent search store from its module.
 */
public final class ApiFactory implements Factory<SearchStore> {
  private final SearchStoreFactory module;

  private ApiFactory(SearchStoreFactory module) {
    this.module = module;
  }

  @Override
  public SearchStore get() {
    return Preconditions.checkNotNull(module.create(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiFactory create(SearchStoreFactory module) {
    return new ApiFactory(module);
  }
}
