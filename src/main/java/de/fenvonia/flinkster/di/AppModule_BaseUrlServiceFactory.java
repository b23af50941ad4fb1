/*
 * Dagger factory for BaseUrlService. Each get() calls AppModule.baseUrlService(), which builds a
 * new service from the application's resources; any reuse comes from the component's scoping.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.utils.BaseUrlService;

public final class AppModule_BaseUrlServiceFactory implements Factory<BaseUrlService> {
  private final AppModule module;

  public AppModule_BaseUrlServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BaseUrlService get() {
    return baseUrlService(module);
  }

  public static AppModule_BaseUrlServiceFactory create(AppModule module) {
    return new AppModule_BaseUrlServiceFactory(module);
  }

  public static BaseUrlService baseUrlService(AppModule module) {
    // A null from the module fails here instead of being injected.
    return Preconditions.checkNotNullFromProvides(module.baseUrlService());
  }
}
