package de.fenvonia.flinkster.api.hal3.requests;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.ImageStore;

/**
 * Dagger members injector with a static entry for the ImageStore dependency.
 */
public final class GetImageRequest_MembersInjector implements MembersInjector<GetImageRequest> {

  public static void injectImageStore(GetImageRequest instance, ImageStore imageStore) {
    throw null;
  }
}
