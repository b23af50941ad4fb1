/*
 * Assigns InvoiceListAdapter's FormattingHelper field from a Provider. injectMembers fetches one
 * value and passes it to the static helper, which writes the package-private field directly.
 */
package de.fenvonia.flinkster.main;

import dagger.MembersInjector;

import de.fenvonia.flinkster.utils.FormattingHelper;

import javax.inject.Provider;

public final class InvoiceListAdapter_MembersInjector implements MembersInjector<InvoiceListAdapter> {
  private final Provider<FormattingHelper> formattingHelperProvider;

  public InvoiceListAdapter_MembersInjector(Provider<FormattingHelper> formattingHelperProvider) {
    this.formattingHelperProvider = formattingHelperProvider;
  }

  /**
   * Injects members into the provided instance as described by this type.
   */
  @Override
  public void injectMembers(InvoiceListAdapter instance) {
    // A separate provider.get() runs for every adapter instance that is injected.
    injectFormattingHelper(instance, formattingHelperProvider.get());
  }

  public static void injectFormattingHelper(InvoiceListAdapter instance,
      FormattingHelper formattingHelper) {
    instance.formattingHelper = formattingHelper;
  }
}
