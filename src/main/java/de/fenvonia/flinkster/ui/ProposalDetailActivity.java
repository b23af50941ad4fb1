/*
 * Fills the station detail screen from either a single booking proposal or a whole station result.
 * It gathers station info and vehicles into the inherited fields that setupStationFragment then
 * passes to the station fragment.
 */
package de.fenvonia.flinkster.ui;

import android.os.Bundle;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.StationResultType;

import java.util.ArrayList;

public class ProposalDetailActivity extends StationDetailActivityWithFragment  {
 
    @Override
    protected int contentViewId() {
        return R.layout.activity_station_detail_with_fragment;
    }

    @Override
    protected void extractParameters(Bundle extras) {
        // Without extras the screen closes and vehicles stays unset.
        if (extras == null) {
            finish();
            return;
        }
        vehicles = new ArrayList<>(1);
        
        // "proposal" is checked first, so it wins when both keys are present.
        if(extras.containsKey("proposal")) {
            BookProposalType proposal = (BookProposalType) extras.getSerializable("proposal");
            // station information
            stationInfo = proposal.booking.getStation();
            // proposal information
            vehicles.add(proposal.booking.vehicle);

        } else if (extras.containsKey("result")) {
                        
            // The station comes only from the top proposal, while the vehicles come from every
            // proposal. For example, three proposals give three vehicles, all shown under the top
            // proposal's station.
            StationResultType result = (StationResultType) extras.getSerializable("result");
            // pick one of the proposals
            BookProposalType proposal = result.getTopProposal();
            // station information
            stationInfo = proposal.booking.getStation();
            
            // proposal information
            for (BookProposalType resultProposal : result.proposals) {
                vehicles.add(resultProposal.booking.vehicle);
            }
        }
                
    }

    @Override
    protected void setupStationFragment() {
        // station information
        stationFragment.setArguments(null, stationInfo, vehicles); 

    }

}
