/*
 * Dagger factory for HadithRepository that depends on another binding: each get first resolves a
 * Context from contextProvider, then passes it to the module's getRepository. Nothing is cached
 * here, and a null repository throws NullPointerException with the shown message.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the local data repository from its module and the provided context.
 */
public final class ServiceFactory implements Factory<HadithRepository> {
  private final RepositoryProvider module;
  private final Provider<Context> contextProvider;

  private ServiceFactory(RepositoryProvider module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public HadithRepository get() {
    return Preconditions.checkNotNull(module.getRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceFactory create(RepositoryProvider module, Provider<Context> contextProvider) {
    return new ServiceFactory(module, contextProvider);
  }
}
