/*
 * Fills the two injected fields of an AnalyticManager. injectMembers fetches the data manager,
 * then the app mode, from their providers and writes each one through a static setter that assigns
 * the package-visible field. AnalyticManager reads appMode in its constructor right after
 * injection, so both values must be set by then.
 */
package de.fenvonia.flinkster.analytics;

import javax.inject.Provider;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;

public final class AnalyticManager_MembersInjector
    implements MembersInjector<AnalyticManager> {
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<AppMode> appModeProvider;

  public AnalyticManager_MembersInjector(Provider<DataManager> dataManagerProvider,
      Provider<AppMode> appModeProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.appModeProvider = appModeProvider;
  }

  @Override
  public void injectMembers(AnalyticManager instance) {
    injectDataManager(instance, dataManagerProvider.get());
    injectAppMode(instance, appModeProvider.get());
  }

  public static void injectDataManager(AnalyticManager instance,
      DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectAppMode(AnalyticManager instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}
