/*
 * Supplies AppModule's ImageStore to Dagger, either from a factory instance's get() or from the
 * static imageStore method.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.ImageStore;

import javax.inject.Provider;

public final class AppModule_ImageStoreFactory implements Provider<ImageStore> {
  private final AppModule module;

  public AppModule_ImageStoreFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ImageStore get() {
    return imageStore(module);
  }

  public static AppModule_ImageStoreFactory create(AppModule module) {
    return new AppModule_ImageStoreFactory(module);
  }

  public static ImageStore imageStore(AppModule instance) {
    // The factory keeps no store of its own, so whether get() returns the same object depends on
    // the module; null is rejected with an exception.
    return Preconditions.checkNotNullFromProvides(instance.imageStore());
  }
}
