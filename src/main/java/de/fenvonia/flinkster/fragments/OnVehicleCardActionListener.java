/*
 * Callbacks a vehicle card uses to hand user actions on one vehicle to its host: show its details
 * or bookings, select it, or change its booking.
 */
package de.fenvonia.flinkster.fragments;

import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;

public interface OnVehicleCardActionListener {
  public void showVehicleDetails(VehicleCardView vehicleCardView, VehicleInfoType vehicle);

  public void showVehicleBookings(VehicleCardView vehicleCardView, VehicleInfoType vehicle);

  public void selectVehicle(VehicleInfoType vehicle);

  public void changeBooking(VehicleInfoType vehicle);
}
