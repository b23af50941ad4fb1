/*
 * Static setters used by dependency injection to assign PinUnlockActivity's carDataService and
 * analyticManager. They write the fields directly, so those fields must stay accessible from this
 * package.
 */
package de.fenvonia.flinkster.car;

import dagger.MembersInjector;

import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;

public abstract class PinUnlockActivity_MembersInjector implements MembersInjector<PinUnlockActivity> {

    /**
     * Replaces whatever value the field held before.
     */
    public static void injectCarDataService(final PinUnlockActivity instance, final CarDataService carDataService) {
        instance.carDataService = carDataService;
    }

    public static void injectAnalyticManager(final PinUnlockActivity instance, final AnalyticManager analyticManager) {
        instance.analyticManager = analyticManager;
    }
}
