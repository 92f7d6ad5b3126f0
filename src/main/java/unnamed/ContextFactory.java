/*
 * Dagger factory for Context: get returns whatever the module's getContext gives, fetched anew
 * each call; a null context throws NullPointerException rather than being passed on.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the module's context.
 */
public final class ContextFactory implements Factory<Context> {
  private final RepositoryProvider module;

  private ContextFactory(RepositoryProvider module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(RepositoryProvider module) {
    return new ContextFactory(module);
  }
}
