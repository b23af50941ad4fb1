/*
 * Writes four dependencies straight into ActionDialogFragment's fields through static setters; the
 * class is abstract and has only static members, so it is used without instances, and those fields
 * must be visible from this package.
 */
package de.fenvonia.flinkster.dialog;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;

public abstract class ActionDialogFragment_MembersInjector implements MembersInjector<ActionDialogFragment> {
  /**
   * Each setter only assigns, so it must run before the fragment reads the field, which stays null
   * until then.
   */
  public static void injectCarService(ActionDialogFragment instance, CarDataService carService) {
    instance.carService = carService;
  }

  public static void injectAnalyticManager(ActionDialogFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectHal3Client(ActionDialogFragment instance, HAL3Client hal3Client) {
    instance.hal3Client = hal3Client;
  }

  public static void injectAccountManager(ActionDialogFragment instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
