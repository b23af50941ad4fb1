/*
 * Dagger factory for DatabaseManager. get() calls AppModule.databaseManager(), which constructs a
 * new manager on the application each call, so a single shared instance relies on the component's
 * scoping.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.api.DatabaseManager;

public final class AppModule_DatabaseManagerFactory implements Factory<DatabaseManager> {
  private final AppModule module;

  public AppModule_DatabaseManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DatabaseManager get() {
    return databaseManager(module);
  }

  public static AppModule_DatabaseManagerFactory create(AppModule module) {
    return new AppModule_DatabaseManagerFactory(module);
  }

  public static DatabaseManager databaseManager(AppModule module) {
    // A null from the module throws here.
    return Preconditions.checkNotNullFromProvides(module.databaseManager());
  }
}
