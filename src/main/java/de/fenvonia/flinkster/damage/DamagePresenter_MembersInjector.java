/*
 * Static setters that assign DamagePresenter's injected CarDataService and AnalyticManager fields
 * directly, so those fields must stay package-visible.
 */
package de.fenvonia.flinkster.damage;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

public abstract class DamagePresenter_MembersInjector implements MembersInjector<DamagePresenter> {
  public static void injectDataService(DamagePresenter instance, CarDataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectAnalyticManager(DamagePresenter instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
