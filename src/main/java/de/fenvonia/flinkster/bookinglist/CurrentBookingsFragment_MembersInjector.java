/*
 * Static helpers that assign the injected application Context, CarDataService and AnalyticManager
 * to the package-private fields of CurrentBookingsFragment, one field per method.
 */
package de.fenvonia.flinkster.bookinglist;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

public abstract class CurrentBookingsFragment_MembersInjector implements MembersInjector<CurrentBookingsFragment> {
  public static void injectAppContext(CurrentBookingsFragment instance, Context appContext) {
    instance.appContext = appContext;
  }

  public static void injectCarDataService(
      CurrentBookingsFragment instance, CarDataService carDataService) {
    instance.carDataService = carDataService;
  }

  public static void injectAnalyticManager(
      CurrentBookingsFragment instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
