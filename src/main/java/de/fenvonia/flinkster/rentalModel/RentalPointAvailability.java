/*
 * Pairs two lists of rental objects, one marked unavailable and one available, keeping the same
 * list references the caller passed in.
 */
package de.fenvonia.flinkster.rentalModel;

import java.util.List;

public class RentalPointAvailability {
    private final List<FlinksterRentalObject> unavailable;
    private final List<FlinksterRentalObject> availables;
    
    public RentalPointAvailability(List<FlinksterRentalObject> unavailable, List<FlinksterRentalObject> availables) {
        this.unavailable = unavailable;
        this.availables = availables;
    }
    
    public List<FlinksterRentalObject> getUnavailable() {
        return unavailable;
    }
    
    public List<FlinksterRentalObject> getAvailables() {
        return availables;
    }
}
