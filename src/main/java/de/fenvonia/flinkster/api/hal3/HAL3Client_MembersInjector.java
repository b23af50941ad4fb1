/*
 * Copies four dependencies from their providers into the package-visible fields of an already
 * constructed HAL3Client. injectMembers asks each provider for a value once per call, in the order
 * context, technical user, app mode, database manager, and passes each value to a static setter.
 * The static setters only assign a field, so they can also be called one at a time to set a single
 * dependency.
 */
package de.fenvonia.flinkster.api.hal3;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;

import javax.inject.Provider;

public final class HAL3Client_MembersInjector implements MembersInjector<HAL3Client> {
  private final Provider<Context> contextProvider;
  private final Provider<TechnicalUser> technicalUserProvider;
  private final Provider<AppMode> appModeProvider;
  private final Provider<DatabaseManager> databaseManagerProvider;

  public HAL3Client_MembersInjector(Provider<Context> contextProvider, Provider<TechnicalUser> technicalUserProvider,
      Provider<AppMode> appModeProvider, Provider<DatabaseManager> databaseManagerProvider) {
    this.contextProvider = contextProvider;
    this.technicalUserProvider = technicalUserProvider;
    this.appModeProvider = appModeProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  @Override
  public void injectMembers(HAL3Client instance) {
    // Each call takes a new get() from the provider, so whether two clients share one value
    // depends on how the provider is scoped.
    injectContext(instance, contextProvider.get());
    injectTechnicalUser(instance, technicalUserProvider.get());
    injectAppMode(instance, appModeProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectTechnicalUser(HAL3Client instance, TechnicalUser technicalUser) {
    instance.technicalUser = technicalUser;
  }

  public static void injectDatabaseManager(HAL3Client instance, DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectContext(HAL3Client instance, Context context) {
    instance.context = context;
  }

  public static void injectAppMode(HAL3Client instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
