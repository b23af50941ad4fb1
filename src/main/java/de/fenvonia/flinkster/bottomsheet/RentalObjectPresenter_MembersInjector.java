/*
 * Supplies RentalObjectPresenter with its CarDataService from a Provider. injectMembers asks the
 * provider for a value on each call and passes it to the static injectCarDataService, which writes
 * the presenter's package-private field directly.
 */
package de.fenvonia.flinkster.bottomsheet;

import dagger.MembersInjector;

import de.fenvonia.flinkster.aping.CarDataService;

import javax.inject.Provider;

public final class RentalObjectPresenter_MembersInjector
    implements MembersInjector<RentalObjectPresenter> {
  private final Provider<CarDataService> carDataServiceProvider;

  public RentalObjectPresenter_MembersInjector(Provider<CarDataService> carDataServiceProvider) {
    this.carDataServiceProvider = carDataServiceProvider;
  }

  public static MembersInjector<RentalObjectPresenter> create(
      Provider<CarDataService> carDataServiceProvider) {
    return new RentalObjectPresenter_MembersInjector(carDataServiceProvider);
  }

  @Override
  public void injectMembers(RentalObjectPresenter instance) {
    injectCarDataService(instance, carDataServiceProvider.get());
  }

  public static void injectCarDataService(
      RentalObjectPresenter instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }
}
