/*
 * Static helpers that assign the injected CarDataService and AnalyticManager to the
 * package-private fields of ChangeTimeDialogFragment, one field per method.
 */
package de.fenvonia.flinkster.bookinglist;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

public abstract class ChangeTimeDialogFragment_MembersInjector implements MembersInjector<ChangeTimeDialogFragment> {
  public static void injectCarDataService(
      ChangeTimeDialogFragment instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }

  public static void injectAnalyticManager(
      ChangeTimeDialogFragment instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
