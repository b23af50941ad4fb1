/*
 * Dagger factory for DataManager. get() calls AppModule.dataManager(), which makes a new
 * DataManager on each call, so sharing one depends on the component's singleton scoping.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.DataManager;

public final class AppModule_DataManagerFactory implements Factory<DataManager> {
  private final AppModule module;

  public AppModule_DataManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DataManager get() {
    return dataManager(module);
  }

  public static AppModule_DataManagerFactory create(AppModule module) {
    return new AppModule_DataManagerFactory(module);
  }

  public static DataManager dataManager(AppModule module) {
    // Fails fast if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.dataManager());
  }
}
