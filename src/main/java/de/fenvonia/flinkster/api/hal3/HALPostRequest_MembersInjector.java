package de.fenvonia.flinkster.api.hal3;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.utils.BaseUrlService;

/**
 * Sets the injected fields directly, so HALPostRequest must keep appMode and baseUrlService
 * non-private.
 */
public final class HALPostRequest_MembersInjector implements MembersInjector<HALPostRequest> {
  public static void injectAppMode(HALPostRequest instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectBaseUrlService(HALPostRequest instance, BaseUrlService baseUrlService) {
    instance.baseUrlService = baseUrlService;
  }
}
