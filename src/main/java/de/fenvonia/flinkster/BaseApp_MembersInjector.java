/*
 * Sets the AnalyticManager directly on the package-visible field of a BaseApp instance.
 */
package de.fenvonia.flinkster;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;

public final class BaseApp_MembersInjector {
    public static void injectAnalyticManager(BaseApp instance, AnalyticManager analyticManager) {
        instance.analyticManager = analyticManager;
    }
}
