/*
 * Lists the kinds of area an Area can have, including UNKNOWN.
 */
package galrofen.de.broker.model.area;

public enum AreaType {
    STATION, OPERATION_AREA, PARKING_AREA, UNKNOWN
}
