/*
 * Supplies AppModule's HAL3Client to Dagger, through get() on a factory bound to one module or
 * through the static hal3Client method for callers without a factory.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.hal3.HAL3Client;

import javax.inject.Provider;

public final class AppModule_Hal3ClientFactory implements Provider<HAL3Client> {
  private final AppModule module;

  public AppModule_Hal3ClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HAL3Client get() {
    return hal3Client(module);
  }

  public static AppModule_Hal3ClientFactory create(AppModule module) {
    return new AppModule_Hal3ClientFactory(module);
  }

  public static HAL3Client hal3Client(AppModule instance) {
    // Nothing is cached here, so each call asks the module again; a null result throws instead of
    // reaching consumers.
    return Preconditions.checkNotNullFromProvides(instance.hal3Client());
  }
}
