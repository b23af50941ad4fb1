/*
 * Dagger members injector for GetImageRequest. On every injectMembers call it takes one ImageStore
 * from the stored provider and passes it, together with the instance, to the static
 * injectImageStore.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.ImageStore;

import javax.inject.Provider;

public final class GetImageRequest_MembersInjector implements MembersInjector<GetImageRequest> {
  private final Provider<ImageStore> imageStoreProvider;

  public GetImageRequest_MembersInjector(Provider<ImageStore> imageStoreProvider) {
    this.imageStoreProvider = imageStoreProvider;
  }

  @Override
  public void injectMembers(GetImageRequest instance) {
    injectImageStore(instance, imageStoreProvider.get());
  }

  public static void injectImageStore(GetImageRequest instance, ImageStore imageStore) {
    throw null;
  }
}
