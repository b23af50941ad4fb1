/*
 * Builds a vehicle from a response object that holds a vehicle array, reading the fields of the
 * array's first element. Nested station, class, company, price, extra info, equipment and image
 * objects are each parsed by their own type. A vehicle may carry an exampleVehicle, which is
 * parsed recursively in the same way. After the whole object is read, any name, model, brand,
 * class, extra info, equipment or image that is still missing is copied from that example.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Vehicle extends HAL3ModelObject {

    private String rentalId;

    /**
     * Template vehicle read from the exampleVehicle field; its details fill fields this vehicle
     * lacks.
     */
    private Vehicle exampleVehicle;
    private Station station;

    private String vehicleUID;
    private String poolUID;
    private String name;
    private VehicleClass vehicleClass;
    private String model;
    private String brand;
    private Amount hourlyRate;
    private VehicleAdditionalInfo additionalInfo;
    private String licensePlate;
    private VehicleImage image;
    private FLatLng geoPos;
    private ArrayList<VehicleEquipment> equipment;
    private CompanyInfo company;
    private ShowType showType;

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    private VehicleClass getVehicleClass() {
        return vehicleClass;
    }

    public String getVehicleUID() {
        return vehicleUID;
    }

    public String getPoolUID() {
        return poolUID;
    }

    public ArrayList<VehicleEquipment> getEquipment() {
        return equipment;
    }

    public VehicleAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public VehicleImage vehicleImage() {
        return image;
    }

    /**
     * Returns the image link, or null when no image object was read.
     */
    public String imageUrlPath() {
        if (image != null) {
            return image.getUrlPath();
        }
        return null;
    }

    /**
     * Fills only fields that are still null, so values the vehicle carried itself take precedence
     * over the example's. The references are shared with the example, not copied. Position, hourly
     * rate, licence plate, station, company and show type are never taken from the example.
     */
    private void complementFrom(Vehicle exampleVehicle) {

        if (getName() == null) {
            this.name = exampleVehicle.getName();
        }

        if (getModel() == null) {
            this.model = exampleVehicle.getModel();
        }

        if (getBrand() == null) {
            this.brand = exampleVehicle.getBrand();
        }

        if (getVehicleClass() == null) {
            this.vehicleClass = exampleVehicle.getVehicleClass();
        }

        if (getAdditionalInfo() == null) {
            this.additionalInfo = exampleVehicle.getAdditionalInfo();
        }

        if (getEquipment() == null) {
            this.equipment = exampleVehicle.getEquipment();
        }

        if (vehicleImage() == null) {
            this.image = exampleVehicle.vehicleImage();
        }
    }

    /**
     * Matching ignores letter case, so "POOL" and "pool" both give ShowType.Pool; any unrecognised
     * text yields null.
     */
    private ShowType mapShowType(String type) {
        if (type.equalsIgnoreCase("vehicle")) {
            return ShowType.Vehicle;
        } else if (type.equalsIgnoreCase("pool")) {
            return ShowType.Pool;
        } else if (type.equalsIgnoreCase("poolVehicle")) {
            return ShowType.PoolVehicle;
        } else if (type.equalsIgnoreCase("poolVirtualVehicle")) {
            return ShowType.PoolVirtualVehicle;
        } else {
            return null;
        }
    }

    @Override
    public void parse(JsonParser jp) throws JsonParseException, IOException {

        checkStartObject(jp);
        jp.nextToken();

        // The outer object's first field must be vehicle; otherwise parsing stops with an error
        // here.
        if (!isField("vehicle", jp.getCurrentName())) {
            throw new JsonParseException("Expected vehicle field", jp.getCurrentLocation());
        }

        // Expect only one element in vehicle array
        checkStartArray(jp);
        checkStartObject(jp);

        // Only the first array element is read, and the parser is left at that element's closing
        // brace.
        parseVehicleObject(jp);
    }

    /**
     * Reads fields from the current object until its closing brace. The caller must already have
     * consumed the opening brace, as parse and the exampleVehicle branch do with checkStartObject.
     * Each branch leaves the parser on the last token of the value it read. That way the nextToken
     * at the loop's end lands on the next field name or on the closing brace.
     */
    public void parseVehicleObject(JsonParser jp) throws JsonParseException, IOException {

        JsonToken token = jp.nextToken();

        while (token != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();

            if (isField("vehicleUID", fieldName)) {
                vehicleUID = readString(jp);

            } else if (isField("name", fieldName)) {
                name = readString(jp);

            } else if (isField("poolUID", fieldName)) {
                poolUID = readString(jp);

            } else if (isField("licensePlate", fieldName)) {
                licensePlate = readString(jp);

            } else if (isField("model", fieldName)) {
                model = readString(jp);

            } else if (isField("rentalObjectID", fieldName)) {
                rentalId = readString(jp);

            } else if (isField("brand", fieldName)) {
                brand = readString(jp);

            } else if (isField("showType", fieldName)) {
                showType = mapShowType(readString(jp));

            } else if (isField("geoPos", fieldName)) {
                geoPos = parseGeoPos(jp);

            } else if (isField("company", fieldName)) {
                company = new CompanyInfo();
                company.parse(jp);

            } else if (isField("class", fieldName)) {
                vehicleClass = new VehicleClass();
                // VehicleClass.parseClassObject and Station.parseStationObject start reading
                // fields at once, so the opening brace is consumed here first.
                checkStartObject(jp);
                vehicleClass.parseClassObject(jp);

            } else if (isField("station", fieldName)) {
                station = new Station();
                checkStartObject(jp);
                station.parseStationObject(jp);

            } else if (isField("exampleVehicle", fieldName)) {
                // The nested example goes through this same method, so it is complemented from its
                // own example before this vehicle copies from it.
                exampleVehicle = new Vehicle();
                checkStartObject(jp);
                exampleVehicle.parseVehicleObject(jp);

            } else if (isField("hourlyRate", fieldName)) {
                hourlyRate = new Amount();
                hourlyRate.parse(jp);

            } else if (isField("additionalInfo", fieldName)) {
                additionalInfo = new VehicleAdditionalInfo();
                additionalInfo.parse(jp);

            } else if (isField("equipment", fieldName)) {
                equipment = VehicleEquipment.parseEquipmentList(jp);

            } else if (isField("image", fieldName) || isField("vehicleImage", fieldName)) {
                // If this value is null then the vehicle has no image
                JsonToken nextToken = jp.nextToken();
                if (nextToken != JsonToken.VALUE_NULL && nextToken == JsonToken.START_OBJECT) {
                    image = new VehicleImage();
                    image.parse(jp);
                }
            } else {
                skip(jp);
            }

            token = jp.nextToken();
        }

        // Complementing runs after the loop, so exampleVehicle may appear before or after the
        // fields it fills.
        if (exampleVehicle != null) {
            this.complementFrom(exampleVehicle);
        }
    }
}
