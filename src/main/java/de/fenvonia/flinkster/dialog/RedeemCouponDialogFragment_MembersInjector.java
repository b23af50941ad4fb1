/*
 * Assigns a HAL3Client and an AccountManager, taken from providers, into
 * RedeemCouponDialogFragment's package-visible fields. injectMembers fetches one instance from
 * each provider per call, and the two static methods do the plain assignments.
 */
package de.fenvonia.flinkster.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.auth.AccountManager;

public final class RedeemCouponDialogFragment_MembersInjector implements MembersInjector<RedeemCouponDialogFragment> {

  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public RedeemCouponDialogFragment_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public void injectMembers(RedeemCouponDialogFragment instance) {
    // hal3Client is assigned first and accountManager second; neither assignment depends on the
    // other.
    injectHal3Client(instance, hal3ClientProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectHal3Client(RedeemCouponDialogFragment instance, HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAccountManager(RedeemCouponDialogFragment instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
