/*
 * Dagger factory for AppMode. get() delegates to AppModule.appMode() on every call, and caching
 * the result as a singleton is left to the component.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.AppMode;

public final class AppModule_AppModeFactory implements Factory<AppMode> {
  private final AppModule module;

  public AppModule_AppModeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppMode get() {
    return appMode(module);
  }

  public static AppModule_AppModeFactory create(AppModule module) {
    return new AppModule_AppModeFactory(module);
  }

  public static AppMode appMode(AppModule module) {
    // Throws if the module method returned null.
    return Preconditions.checkNotNullFromProvides(module.appMode());
  }
}
