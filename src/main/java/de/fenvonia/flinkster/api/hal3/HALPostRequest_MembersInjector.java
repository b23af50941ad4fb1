/*
 * Copies an AppMode and a BaseUrlService from their providers into the package-visible fields of
 * an existing HALPostRequest. injectMembers sets app mode first, then the URL service, with one
 * get() per provider on each call. The static setters only assign a field and can be used alone.
 */
package de.fenvonia.flinkster.api.hal3;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.utils.BaseUrlService;

import javax.inject.Provider;

public final class HALPostRequest_MembersInjector implements MembersInjector<HALPostRequest> {
  private final Provider<AppMode> appModeProvider;
  private final Provider<BaseUrlService> baseUrlServiceProvider;

  public HALPostRequest_MembersInjector(Provider<AppMode> appModeProvider, Provider<BaseUrlService> baseUrlServiceProvider) {
    this.appModeProvider = appModeProvider;
    this.baseUrlServiceProvider = baseUrlServiceProvider;
  }

  @Override
  public void injectMembers(HALPostRequest instance) {
    injectAppMode(instance, appModeProvider.get());
    injectBaseUrlService(instance, baseUrlServiceProvider.get());
  }

  public static void injectAppMode(HALPostRequest instance, AppMode appMode) {
    instance.appMode = appMode;
  }

  public static void injectBaseUrlService(HALPostRequest instance, BaseUrlService baseUrlService) {
    instance.baseUrlService = baseUrlService;
  }
}
