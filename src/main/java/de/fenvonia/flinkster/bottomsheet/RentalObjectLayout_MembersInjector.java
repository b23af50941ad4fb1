/*
 * Sets a RentalObjectLayout's haL3Client and accountManager fields from two Providers held since
 * construction. Each injectMembers call fetches fresh values through get(), client first, and
 * assigns them through the static setters. Those setters write the fields directly and can be used
 * without an injector instance.
 */
package de.fenvonia.flinkster.bottomsheet;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.auth.AccountManager;

import javax.inject.Provider;

public final class RentalObjectLayout_MembersInjector implements MembersInjector<RentalObjectLayout> {
  @Override
  public void injectMembers(RentalObjectLayout instance) {
    injectHaL3Client(instance, haL3Client.get());
    injectAccountManager(instance, accountManager.get());}

  private final Provider<HAL3Client> haL3Client;

  private final Provider<AccountManager> accountManager;

  public RentalObjectLayout_MembersInjector(Provider<HAL3Client> haL3Client, Provider<AccountManager> accountManager) {
    this.haL3Client = haL3Client;
    this.accountManager = accountManager;
  }

  public static void injectHaL3Client(RentalObjectLayout instance, HAL3Client haL3Client) {
    instance.haL3Client = haL3Client;
  }

  public static void injectAccountManager(RentalObjectLayout instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }}
