/*
 * Dagger members injector that sets the carDataService field of a CancelBookingDialogFragment,
 * taking a fresh value from the provider on each injectMembers call.
 */
package de.fenvonia.flinkster.bookinglist;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.aping.CarDataService;

public final class CancelBookingDialogFragment_MembersInjector
    implements MembersInjector<CancelBookingDialogFragment> {
  private final Provider<CarDataService> carDataServiceProvider;

  public CancelBookingDialogFragment_MembersInjector(
      Provider<CarDataService> carDataServiceProvider) {
    assert carDataServiceProvider != null;
    this.carDataServiceProvider = carDataServiceProvider;
  }

  @Override
  public void injectMembers(CancelBookingDialogFragment instance) {
    // A null target is rejected with a NullPointerException before the provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.carDataService = carDataServiceProvider.get();
  }

  /**
   * Sets the field directly from the given service, with no provider involved.
   */
  public static void injectCarDataService(
      CancelBookingDialogFragment instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }
}
