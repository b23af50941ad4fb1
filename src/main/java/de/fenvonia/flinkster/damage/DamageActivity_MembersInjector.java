/*
 * Static setters that assign DamageActivity's two injected fields directly, so those fields must
 * stay at least package-visible.
 */
package de.fenvonia.flinkster.damage;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.auth.AccountManager;

public abstract class DamageActivity_MembersInjector implements MembersInjector<DamageActivity> {
  public static void injectAnalyticManager(DamageActivity instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }

  public static void injectAccountManager(DamageActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
