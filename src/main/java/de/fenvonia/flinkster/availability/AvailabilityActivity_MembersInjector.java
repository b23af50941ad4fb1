/*
 * Fills the five injected fields of AvailabilityActivity, namely account manager, car data
 * service, analytics, formatting helper and data manager, from providers kept since construction.
 * injectMembers asks each provider once, in that fixed order, and passes the value to a static
 * setter that writes the field directly. The static setters can also set one field without
 * touching the others, and writing the fields directly means they must be visible from this
 * package.
 */
package de.fenvonia.flinkster.availability;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.utils.FormattingHelper;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AvailabilityActivity_MembersInjector implements MembersInjector<AvailabilityActivity> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<CarDataService> carServiceProvider;

  private final Provider<AnalyticManager> analyticProvider;

  private final Provider<FormattingHelper> formattingUtilsProvider;

  private final Provider<DataManager> dataManagerProvider;

  public AvailabilityActivity_MembersInjector(Provider<AccountManager> accountManagerProvider,
      Provider<CarDataService> carServiceProvider, Provider<AnalyticManager> analyticProvider,
      Provider<FormattingHelper> formattingUtilsProvider,
      Provider<DataManager> dataManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.carServiceProvider = carServiceProvider;
    this.analyticProvider = analyticProvider;
    this.formattingUtilsProvider = formattingUtilsProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  // Each call takes new values from all five providers; whether the activity receives shared
  // instances depends on how each provider is bound.
  @Override
  public void injectMembers(AvailabilityActivity instance) {
    injectAccountManager(instance, accountManagerProvider.get());
    injectCarService(instance, carServiceProvider.get());
    injectAnalytic(instance, analyticProvider.get());
    injectFormattingUtils(instance, formattingUtilsProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectAccountManager(AvailabilityActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  // Writes the field named carService from the provider stored as carServiceProvider.
  public static void injectCarService(AvailabilityActivity instance, CarDataService carService) {
    instance.carService = carService;
  }

  // The analytics field of this activity is named analytic, and its setter follows that name.
  public static void injectAnalytic(AvailabilityActivity instance, AnalyticManager analytic) {
    instance.analytic = analytic;
  }

  public static void injectFormattingUtils(AvailabilityActivity instance,
      FormattingHelper formattingUtils) {
    // The field named formattingUtils is typed FormattingHelper, so its setter takes that type.
    instance.formattingUtils = formattingUtils;
  }

  public static void injectDataManager(AvailabilityActivity instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
