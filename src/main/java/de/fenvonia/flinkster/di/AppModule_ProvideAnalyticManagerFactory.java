/*
 * Supplies AppModule's AnalyticManager to Dagger; get() forwards the module captured at
 * construction to the static provideAnalyticManager method.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Preconditions;

import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Provider;

public final class AppModule_ProvideAnalyticManagerFactory implements Provider<AnalyticManager> {
  private final AppModule module;

  public AppModule_ProvideAnalyticManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AnalyticManager get() {
    return provideAnalyticManager(module);
  }

  public static AppModule_ProvideAnalyticManagerFactory create(AppModule module) {
    return new AppModule_ProvideAnalyticManagerFactory(module);
  }

  public static AnalyticManager provideAnalyticManager(AppModule instance) {
    // Each call asks the module afresh, so any scope or cache must live in the module; null from
    // the module raises an exception here.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticManager());
  }
}
