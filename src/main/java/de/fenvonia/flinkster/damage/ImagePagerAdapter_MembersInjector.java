/*
 * Static setter that assigns ImagePagerAdapter's injected AnalyticManager field directly, so that
 * field must stay package-visible.
 */
package de.fenvonia.flinkster.damage;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public abstract class ImagePagerAdapter_MembersInjector implements MembersInjector<ImagePagerAdapter> {
  public static void injectAnalyticManager(ImagePagerAdapter instance, AnalyticManager analyticManager) {
    instance.analyticManager = analyticManager;
  }
}
