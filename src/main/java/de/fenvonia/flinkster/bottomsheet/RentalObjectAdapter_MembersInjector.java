/*
 * Sets the adapter's carService and accountManager fields from two Providers given to the
 * constructor. injectMembers calls get() on each Provider at every injection, car service first,
 * and passes the results to the static setters. Those setters assign the fields directly and can
 * also be called on their own.
 */
package de.fenvonia.flinkster.bottomsheet;

import dagger.MembersInjector;

import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class RentalObjectAdapter_MembersInjector implements MembersInjector<RentalObjectAdapter> {
  @Override
  public void injectMembers(RentalObjectAdapter instance) {
    injectCarService(instance, carService.get());
    injectAccountManager(instance, accountManager.get());}

  private final Provider<CarDataService> carService;

  private final Provider<AccountManager> accountManager;

  public RentalObjectAdapter_MembersInjector(Provider<CarDataService> carService, Provider<AccountManager> accountManager) {
    this.carService = carService;
    this.accountManager = accountManager;
  }

  public static void injectCarService(RentalObjectAdapter instance, CarDataService carService) {
    instance.carService = carService;
  }

  public static void injectAccountManager(RentalObjectAdapter instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }}
