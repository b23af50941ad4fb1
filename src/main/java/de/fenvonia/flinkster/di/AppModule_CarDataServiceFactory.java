/*
 * Dagger factory for CarDataService. get() runs AppModule.carDataService(), which creates a new
 * instance each time; reuse as a singleton is handled by the component.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.aping.CarDataService;

public final class AppModule_CarDataServiceFactory implements Factory<CarDataService> {
  private final AppModule module;

  public AppModule_CarDataServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CarDataService get() {
    return carDataService(module);
  }

  public static AppModule_CarDataServiceFactory create(AppModule module) {
    return new AppModule_CarDataServiceFactory(module);
  }

  public static CarDataService carDataService(AppModule module) {
    // A null result is rejected with an exception at this point.
    return Preconditions.checkNotNullFromProvides(module.carDataService());
  }
}
