/*
 * Static injectors that assign the two @Inject fields of PastBookingsFragment; direct assignment
 * works because those fields are package-private and this class shares their package.
 */
package de.fenvonia.flinkster.bookinglist;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

public abstract class PastBookingsFragment_MembersInjector
        implements MembersInjector<PastBookingsFragment> {
  public static void injectDataService(PastBookingsFragment instance,
      CarDataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectAnalyticManager(PastBookingsFragment instance,
      AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
