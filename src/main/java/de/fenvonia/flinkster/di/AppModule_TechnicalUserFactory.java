/*
 * Supplies AppModule's TechnicalUser to Dagger, either through get() on a factory bound to one
 * module or through the static technicalUser method.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;

import javax.inject.Provider;

public final class AppModule_TechnicalUserFactory implements Provider<TechnicalUser> {
  private final AppModule module;

  public AppModule_TechnicalUserFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TechnicalUser get() {
    return technicalUser(module);
  }

  public static AppModule_TechnicalUserFactory create(AppModule module) {
    return new AppModule_TechnicalUserFactory(module);
  }

  public static TechnicalUser technicalUser(AppModule instance) {
    // Nothing is cached here; a null user from the module throws rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.technicalUser());
  }
}
