/*
 * Turns an availabilities result into a list of time frames and keeps the uid of the area they
 * belong to.
 */
package de.fenvonia.flinkster.rentalModel;

import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.Timeframe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

import galrofen.de.broker.model.availabilities.AvailabilitiesResult;
import galrofen.de.broker.model.availabilities.Availability_;

public class FlinksterAvailabilities {
    private List<Timeframe> availabilities = new ArrayList<>();
    private String areaId;

    public List<Timeframe> getAvailabilities() {
        return availabilities;
    }

    public FlinksterAvailabilities(AvailabilitiesResult availabilitiesResult) {
        // Only the first availability group is read, so the result must hold at least one, else
        // get(0) throws.
        for (Availability_ availability : availabilitiesResult.getAvailabilities().get(0).getAvailabilities()) {
            try {
                Calendar fromDate = DateUtils.fromISO8601(availability.getBegin());
                Calendar endDate = DateUtils.fromISO8601(availability.getEnd());

                availabilities.add(new Timeframe(fromDate, endDate));
            } catch (ParseException e) {
                Timber.e(e);
            }
        }
        this.areaId = availabilitiesResult.getAvailabilities().get(0).getArea().getUid();
    }

    public String getAreaId(){
        return areaId;
    }
}
