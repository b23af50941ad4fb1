/*
 * Converts between area type strings and AreaType values, case-insensitively on input.
 */
package galrofen.de.broker.model.utils;

import galrofen.de.broker.model.area.AreaType;

public class AreaUtil {

    public static AreaType convertStringToArea(String type) {
        // A null type throws NullPointerException here; any unmatched string, such as "Depot",
        // yields UNKNOWN, while "ParkingArea" becomes PARKING_AREA.
        switch (type.toLowerCase()) {
            case "station": return AreaType.STATION;
            case "parkingarea": return AreaType.PARKING_AREA;
            case "operationarea": return AreaType.OPERATION_AREA;
            default: return AreaType.UNKNOWN;
        }
    }

    public static String convertAreaToString(AreaType areaType) {
        // Compares by identity, so null or UNKNOWN gives "unknown", which convertStringToArea maps
        // back to UNKNOWN.
        return (areaType == AreaType.PARKING_AREA ? "parkingarea" :
                areaType == AreaType.OPERATION_AREA ? "operationarea" :
                        areaType == AreaType.STATION ? "station" : "unknown");
    }
}
