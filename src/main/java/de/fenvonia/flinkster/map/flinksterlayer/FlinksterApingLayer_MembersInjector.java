/*
 * Sets the carService field of a FlinksterApingLayer from a CarDataService provider; injectMembers
 * fetches one value from the provider on each call and hands it to the static injectCarService,
 * which assigns it directly.
 */
package de.fenvonia.flinkster.map.flinksterlayer;

import dagger.MembersInjector;

import de.fenvonia.flinkster.aping.CarDataService;

import javax.inject.Provider;

public final class FlinksterApingLayer_MembersInjector
    implements MembersInjector<FlinksterApingLayer> {
  private final Provider<CarDataService> carServiceProvider;

  public FlinksterApingLayer_MembersInjector(Provider<CarDataService> carServiceProvider) {
    this.carServiceProvider = carServiceProvider;
  }

  @Override
  public void injectMembers(FlinksterApingLayer instance) {
    injectCarService(instance, carServiceProvider.get());
  }

  public static void injectCarService(FlinksterApingLayer instance, CarDataService carService) {
    instance.carService = carService;
  }
}
