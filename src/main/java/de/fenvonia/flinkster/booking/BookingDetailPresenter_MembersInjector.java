/*
 * Fills the car data service and data manager fields of BookingDetailPresenter from the providers
 * given at construction; injectMembers asks each provider once, car data service first, and the
 * static setters write the fields directly so either can also be set alone.
 */
package de.fenvonia.flinkster.booking;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.aping.CarDataService;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BookingDetailPresenter_MembersInjector implements MembersInjector<BookingDetailPresenter> {
  private final Provider<CarDataService> carDataServiceProvider;

  private final Provider<DataManager> dataManagerProvider;

  public BookingDetailPresenter_MembersInjector(Provider<CarDataService> carDataServiceProvider,
      Provider<DataManager> dataManagerProvider) {
    this.carDataServiceProvider = carDataServiceProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  // Each call takes fresh values from both providers, so injecting twice may replace the
  // presenter's services.
  @Override
  public void injectMembers(BookingDetailPresenter instance) {
    injectCarDataService(instance, carDataServiceProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectCarDataService(BookingDetailPresenter instance,
      CarDataService carDataService) {
    instance.carDataService = carDataService;
  }

  public static void injectDataManager(BookingDetailPresenter instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
