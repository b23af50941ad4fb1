/*
 * Dagger members injector that sets SearchSettings.dataManager from a provider on each
 * injectMembers call. It can assign the field directly because the field is package-private and
 * this class is in the same package.
 */
package de.fenvonia.flinkster.api.hal3.model;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;

import javax.inject.Provider;

public final class SearchSettings_MembersInjector implements MembersInjector<SearchSettings> {
  private final Provider<DataManager> dataManagerProvider;

  public SearchSettings_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public void injectMembers(SearchSettings instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectDataManager(SearchSettings instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
