/*
 * Dagger members injector for CityStore: each injectMembers call asks the provider for a
 * HAL3Client and passes it, together with the instance, to the static injectHal3Client.
 */
package de.fenvonia.flinkster.api.hal3.storage;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.hal3.HAL3Client;

import javax.inject.Provider;

public final class CityStore_MembersInjector implements MembersInjector<CityStore> {
  private final Provider<HAL3Client> hal3ClientProvider;

  public CityStore_MembersInjector(Provider<HAL3Client> hal3ClientProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
  }

  @Override
  public void injectMembers(CityStore instance) {
    injectHal3Client(instance, hal3ClientProvider.get());
  }

  public static void injectHal3Client(CityStore instance, HAL3Client hal3Client){
    throw null;
  }
}
