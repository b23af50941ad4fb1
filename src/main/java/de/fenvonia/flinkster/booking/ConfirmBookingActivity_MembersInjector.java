/*
 * Fills the six injected fields of ConfirmBookingActivity, namely HAL3 client, car data service,
 * formatting helper, analytics manager, account manager and geocoder, from providers kept since
 * construction. injectMembers asks each provider once, in that fixed order, and passes the value
 * to a static setter that assigns the field directly. The setters can also set a single field
 * without the others, and since they write the fields directly those fields must be visible from
 * this package.
 */
package de.fenvonia.flinkster.booking;

import com.seltetec.core.geocoder.GeocodingAPI;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.utils.FormattingHelper;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfirmBookingActivity_MembersInjector implements MembersInjector<ConfirmBookingActivity> {
  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<CarDataService> carDataServiceProvider;

  private final Provider<FormattingHelper> formattingHelperProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<GeocodingAPI> geocoderProvider;

  // Each provider has a distinct type, so the compiler checks that every argument lands in the
  // matching field.
  public ConfirmBookingActivity_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<CarDataService> carDataServiceProvider,
      Provider<FormattingHelper> formattingHelperProvider,
      Provider<AnalyticManager> analyticManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<GeocodingAPI> geocoderProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.carDataServiceProvider = carDataServiceProvider;
    this.formattingHelperProvider = formattingHelperProvider;
    this.analyticManagerProvider = analyticManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.geocoderProvider = geocoderProvider;
  }

  // Each call takes new values from all six providers in field order; whether the activity gets
  // shared instances depends on each provider's binding.
  @Override
  public void injectMembers(ConfirmBookingActivity instance) {
    injectHal3Client(instance, hal3ClientProvider.get());
    injectCarDataService(instance, carDataServiceProvider.get());
    injectFormattingHelper(instance, formattingHelperProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectGeocoder(instance, geocoderProvider.get());
  }

  public static void injectHal3Client(ConfirmBookingActivity instance,
      HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectCarDataService(ConfirmBookingActivity instance,
      CarDataService carDataService) {
    instance.carDataService = carDataService;
  }

  public static void injectFormattingHelper(ConfirmBookingActivity instance,
      FormattingHelper formattingHelper) {
    instance.formattingHelper = formattingHelper;
  }

  public static void injectAnalyticManager(ConfirmBookingActivity instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAccountManager(ConfirmBookingActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  // The geocoder field is typed GeocodingAPI from an outside geocoder library, unlike the app's
  // own service types here.
  public static void injectGeocoder(ConfirmBookingActivity instance, GeocodingAPI geocoder) {
    instance.geocoder = geocoder;
  }
}
