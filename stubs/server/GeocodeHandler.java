package stubs.server;

import static stubs.server.StubData.array;
import static stubs.server.StubData.obj;
import static stubs.server.StubData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the web reverse geocoder (GET maps/api/geocode/json?latlng=lat,lng): answers
 * {"results":[{"formatted_address", "geometry":{"location"}}], "status"} with the nearest address
 * it holds (the places of data.json and the addresses of its areas) within a set distance, else
 * no results.
 */
final class GeocodeHandler extends StubHandler {

    static final double MAX_DISTANCE_M = 1500;

    GeocodeHandler(StubData data) {
        super(data);
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        String[] latLng = query(ex).getOrDefault("latlng", "").split(",");
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (latLng.length != 2) {
            answer.add("results", results);
            answer.addProperty("status", "INVALID_REQUEST");
            json(ex, 400, answer);
            return;
        }
        double lat = Double.parseDouble(latLng[0].trim());
        double lng = Double.parseDouble(latLng[1].trim());
        JsonObject best = null;
        double bestDistance = MAX_DISTANCE_M;
        for (JsonObject place : places()) {
            double d = StubData.distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        if (best != null) {
            JsonObject location = new JsonObject();
            location.add("lat", best.get("lat"));
            location.add("lng", best.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", str(best, "address"));
            result.add("geometry", geometry);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        json(ex, 200, answer);
    }

    /** {lat, lng, address} of every place and every area with an address. */
    private Iterable<JsonObject> places() {
        java.util.List<JsonObject> places = new java.util.ArrayList<>();
        for (JsonElement e : array(data.root, "places")) {
            places.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(data.root, "areas")) {
            JsonObject address = obj(e.getAsJsonObject(), "address");
            if (address != null) {
                double[] c = StubData.center(e.getAsJsonObject().getAsJsonObject("geometry"));
                JsonObject place = new JsonObject();
                place.addProperty("lat", c[1]);
                place.addProperty("lng", c[0]);
                place.addProperty("address", str(address, "street") + " " + str(address, "number") + ", "
                        + str(address, "zip") + " " + str(address, "city") + ", " + str(address, "country"));
                places.add(place);
            }
        }
        return places;
    }
}
