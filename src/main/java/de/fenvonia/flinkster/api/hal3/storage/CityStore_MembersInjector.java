package de.fenvonia.flinkster.api.hal3.storage;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.hal3.HAL3Client;

/**
 * Dagger members injector that pairs CityStore with its HAL3Client member.
 */
public final class CityStore_MembersInjector implements MembersInjector<CityStore> {
  public static void injectHal3Client(CityStore instance, HAL3Client hal3Client){
    throw null;
  }
}
