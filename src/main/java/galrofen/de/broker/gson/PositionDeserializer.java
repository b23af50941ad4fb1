/*
 * Reads a geometry object with "type" and "coordinates" members into a Position holding the type
 * string and a list of coordinate lists, each made of (latitude, longitude) pairs. The JSON gives
 * each coordinate as [longitude, latitude], so every pair is swapped on the way in. A Point yields
 * one list with one pair, and a Polygon yields one list per ring. A Multipolygon yields the rings
 * of all its polygons in one flat list. A type that matches none of these still returns a
 * Position, but with an empty list. A NullPointerException from a missing member is caught, and
 * null is returned.
 */
package galrofen.de.broker.gson;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import galrofen.de.broker.model.area.Position;

public class PositionDeserializer implements JsonDeserializer<Position> {

    /**
     * supported position types
     */
    private enum PositionType {
        /**
         * Matched against "type" ignoring case, so "MultiPolygon" also selects Multipolygon.
         */
        Point, Polygon, Multipolygon
    }

    @Override
    public Position deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            JsonObject object = json.getAsJsonObject();
            JsonArray coordinates = object.getAsJsonArray("coordinates");
            // A missing "type" makes get return null, and getAsString throws NullPointerException,
            // which ends in a null result.
            String type = object.get("type").getAsString();

            List<List<Pair<Double, Double>>> mapPositions = new ArrayList<List<Pair<Double, Double>>>();
            if (PositionType.Point.name().equalsIgnoreCase(type)) {
                // For a Point, "coordinates" is itself the single [longitude, latitude] array.
                JsonArray coordinate = coordinates.getAsJsonArray();
                List<Pair<Double, Double>> list = new ArrayList<Pair<Double, Double>>();
                // Index 1 comes first to swap the order: [13.4, 52.5] becomes the pair (52.5,
                // 13.4).
                list.add(new Pair<Double, Double>(Double.valueOf(coordinate.get(1)
                        .getAsDouble()), Double.valueOf(coordinate.get(0).getAsDouble())));
                mapPositions.add(list);
            } else if (PositionType.Polygon.name().equalsIgnoreCase(type)) {
                // Each element is one ring, an array of [longitude, latitude] arrays, and becomes
                // one list.
                for (JsonElement position : coordinates) {
                    JsonArray positionArray = position.getAsJsonArray();
                    List<Pair<Double, Double>> list = new ArrayList<Pair<Double, Double>>();
                    for (JsonElement coordinate : positionArray) {
                        JsonArray coordArray = coordinate.getAsJsonArray();
                        list.add(new Pair<Double, Double>(Double.valueOf(coordArray.get(1)
                                .getAsDouble()), Double.valueOf(coordArray.get(0)
                                .getAsDouble())));
                    }
                    mapPositions.add(list);
                }
            } else if (PositionType.Multipolygon.name().equalsIgnoreCase(type)) {
                // Rings of every polygon go into the same flat list, so which polygon a ring
                // belonged to is lost; two polygons with one and two rings give three lists.
                for (JsonElement polygon : coordinates) {
                    for (JsonElement position : polygon.getAsJsonArray()) {
                        JsonArray positionArray = position.getAsJsonArray();
                        List<Pair<Double, Double>> list = new ArrayList<Pair<Double, Double>>();
                        for (JsonElement coordinate : positionArray) {
                            JsonArray coordArray = coordinate.getAsJsonArray();
                            list.add(new Pair<Double, Double>(Double.valueOf(coordArray.get(1)
                                    .getAsDouble()), Double.valueOf(coordArray.get(0)
                                    .getAsDouble())));
                        }
                        mapPositions.add(list);
                    }
                }
            }
            // For an unrecognised type, mapPositions is still empty here, and the type string is
            // kept as given.
            return new Position(type, mapPositions);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only after a NullPointerException was caught above.
        return null;
    }
}
