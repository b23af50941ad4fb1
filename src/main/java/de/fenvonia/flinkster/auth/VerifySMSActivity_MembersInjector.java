/*
 * Fills the HAL3 client and analytics manager fields of VerifySMSActivity from the providers given
 * at construction; injectMembers asks each provider once and writes the value through a static
 * setter, and the setters can also set a single field on their own.
 */
package de.fenvonia.flinkster.auth;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VerifySMSActivity_MembersInjector implements MembersInjector<VerifySMSActivity> {
  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  public VerifySMSActivity_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<AnalyticManager> analyticManagerProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.analyticManagerProvider = analyticManagerProvider;
  }

  // Each call takes fresh values from both providers, client first; whether they are shared
  // instances depends on each provider's binding.
  @Override
  public void injectMembers(VerifySMSActivity instance) {
    injectHal3Client(instance, hal3ClientProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
  }

  public static void injectHal3Client(VerifySMSActivity instance,
      HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAnalyticManager(VerifySMSActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
