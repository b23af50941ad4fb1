/*
 * Picks the rental point subclass for an API rental point from its area type and, for parking
 * areas, from its location type.
 */
package de.fenvonia.flinkster.rentalModel;

import galrofen.de.broker.model.area.AreaType;
import galrofen.de.broker.model.proposal.RentalPoint;

public class FlinksterRentalPointFactory {
    
    static public FlinksterRentalPoint getRentable(RentalPoint rentalPoint) {
        FlinksterRentalPoint rentable;
        
        AreaType areaType = rentalPoint.getArea().getAreaType();
        if (areaType == AreaType.STATION) {
            rentable = new StationBasedFlinksterRentalPoint(rentalPoint);
        } else if (areaType == AreaType.PARKING_AREA) {
            // Location type "area" gives a parking area point and "rentalObject" a single parked
            // vehicle; any other value falls back to the placeholder.
            if ("area".equals(rentalPoint.getLocation().getLocationType())) {
                rentable = new ParkingAreaFlinksterRentalPoint(rentalPoint);
            } else if ("rentalObject".equals(rentalPoint.getLocation().getLocationType())) {
                rentable = new ParkingAreaFlinksterRentalObject(rentalPoint);
            } else {
                rentable = new DummyFlinksterRentalPoint();
            }
        } else if (areaType == AreaType.OPERATION_AREA) {
            rentable = new FreeFloatFlinksterRentalPoint(rentalPoint);
        } else {
            // Area types not listed above also get the placeholder, which holds no API data.
            rentable = new DummyFlinksterRentalPoint();
        }
        return rentable;
    }
}
