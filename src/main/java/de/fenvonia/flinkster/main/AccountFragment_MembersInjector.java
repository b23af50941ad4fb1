/*
 * Sets the four @Inject fields of an AccountFragment from providers. create stores one provider
 * per dependency, and injectMembers asks each provider for a value and passes it to the matching
 * static setter. Each setter writes the package-private field directly, so it can also be called
 * on its own from the same package.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.utils.FormattingHelper;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {

  private final Provider<HAL3Client> hal3ClientProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<AnalyticManager> analyticManagerProvider;

  private final Provider<FormattingHelper> formattingHelperProvider;

  private AccountFragment_MembersInjector(Provider<HAL3Client> hal3ClientProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider,
      Provider<FormattingHelper> formattingHelperProvider) {
    this.hal3ClientProvider = hal3ClientProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticManagerProvider = analyticManagerProvider;
    this.formattingHelperProvider = formattingHelperProvider;
  }

  @Override
  public void injectMembers(AccountFragment instance) {
    // Each provider is queried once per call, so whether two fragments share an instance depends
    // on how that provider is scoped.
    injectHal3Client(instance, hal3ClientProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalyticManager(instance, analyticManagerProvider.get());
    injectFormattingHelper(instance, formattingHelperProvider.get());
  }

  /**
   * Only way to build an instance, since the constructor is private.
   */
  public static MembersInjector<AccountFragment> create(Provider<HAL3Client> hal3ClientProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<AnalyticManager> analyticManagerProvider,
      Provider<FormattingHelper> formattingHelperProvider) {
    return new AccountFragment_MembersInjector(hal3ClientProvider, accountManagerProvider,
        analyticManagerProvider, formattingHelperProvider);
  }

  /**
   * Needs the same package as AccountFragment, because the written field has package-private
   * access.
   */
  public static void injectHal3Client(AccountFragment instance, HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAccountManager(AccountFragment instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalyticManager(AccountFragment instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectFormattingHelper(AccountFragment instance, FormattingHelper formattingHelper) {
    instance.formattingHelper = formattingHelper;
  }
}
