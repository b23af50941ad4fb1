/*
 * Builds the HAL3 request body for Api.getBookingProposalDetails: a binding timeframe plus one
 * identifier field whose name depends on the kind of id. The constructor maps a broker string to
 * an IdType and parses the uid as an int. generateRequest, called from the base class's generate,
 * then writes the timeframe object followed by the id field, named after the IdType.
 */
package de.fenvonia.flinkster.api.hal3.requests;

import android.util.Pair;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.responses.GetBookingProposalDetailsResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.utils.DateUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GetBookingProposalDetailsRequest extends HAL3RequestObject {

    public enum IdType {
        /**
         * Each constant carries the JSON field name its id is written under.
         */
        VEHICLE("vehicleUID"), POOL("vehiclePoolUID"), RENTAL_OBJECT("rentalObjectID");

        private String jsonField;
        private IdType(String jsonField) {
            this.jsonField = jsonField;
        }
        public String getJsonField() {
            return jsonField;
        }
    }

    private Pair<Calendar, Calendar> timeframe;
    private int uid;
    private IdType idType;
    private String rentalObjectID;


    /**
     * Builds a new map on each call. "vehicle" and "vehicle_electric" both map to VEHICLE and
     * "vehiclepool" maps to POOL; no broker maps to RENTAL_OBJECT.
     */
    private static Map<String, IdType> brokerToIdType() {
        Map<String, IdType> result = new HashMap<>(3);
        result.put("vehicle", IdType.VEHICLE);
        result.put("vehicle_electric", IdType.VEHICLE);
        result.put("vehiclepool", IdType.POOL);
        return result;
    }

    public GetBookingProposalDetailsRequest(
            String broker, String uid, Pair<Calendar, Calendar> timeframe) {

        // Throws NumberFormatException for a uid that is not a decimal int, for example "12a".
        this.uid = Integer.parseInt(uid);
        // An unknown broker yields null here, and generateRequest then throws NullPointerException
        // at idType.getJsonField().
        this.idType = brokerToIdType().get(broker);
        this.timeframe = timeframe;
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new GetBookingProposalDetailsResponse();
    }

    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        generateTimeframe(gen, this.timeframe);
        String idTypeJsonField = idType.getJsonField();
        // RENTAL_OBJECT writes rentalObjectID as a string; the other two types write the parsed
        // uid as a number. For example, broker "vehiclepool" with uid "42" gives "vehiclePoolUID":
        // 42.
        switch (idType) {
            case RENTAL_OBJECT:
                gen.writeStringField(idTypeJsonField, rentalObjectID);
                break;
            case POOL:
            case VEHICLE:
                gen.writeNumberField(idTypeJsonField, uid);
                break;
        }
    }

    /**
     * Writes a nested timeframe object with begin taken from first and end from second, both
     * formatted as ISO 8601 by DateUtils and both marked binding.
     */
    private void generateTimeframe(JsonGenerator gen, Pair<Calendar, Calendar> timeframe)
        throws IOException {
        gen.writeObjectFieldStart("timeframe");
        gen.writeStringField("begin", DateUtils.toISO8601(timeframe.first));
        gen.writeBooleanField("isBeginBinding", true);
        gen.writeStringField("end", DateUtils.toISO8601(timeframe.second));
        gen.writeBooleanField("isEndBinding", true);
        gen.writeEndObject();
    }

    @Override
    public String getFunctionName() {
        return "Api.getBookingProposalDetails";
    }
}
