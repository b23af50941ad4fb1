/*
 * Answers geocoding queries from the data's places and addressed areas, which places() rebuilds on
 * every request. An address query returns each place whose name plus address contains the text,
 * ignoring case. A latlng query returns the single nearest place within MAX_DISTANCE_M.
 */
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
 * Stand-in for the web geocoder (GET maps/api/geocode/json?latlng=lat,lng): answers
 * {"results":[{"formatted_address", "geometry":{"location"}}], "status"} with the nearest address
 * it holds (the places of data.json and the addresses of its areas) within a set distance, else
 * no results. With ?address=text instead, the places whose name or address holds the text.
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
        String address = query(ex).get("address");
        if (address != null) {
            // forward: the places whose name or address holds the text
            for (JsonObject place : places()) {
                String text = (place.has("name") ? str(place, "name") + " " : "") + str(place, "address");
                if (text.toLowerCase().contains(address.trim().toLowerCase())) {
                    results.add(result(place));
                }
            }
            answer.add("results", results);
            answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            json(ex, 200, answer);
            return;
        }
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
        // The public Google geocoder may return several results for one point; this stub returns
        // at most one. Its results also carry only formatted_address and geometry.location.
        for (JsonObject place : places()) {
            double d = StubData.distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        if (best != null) {
            results.add(result(best));
        }
        answer.add("results", results);
        answer.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        json(ex, 200, answer);
    }

    private static JsonObject result(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", str(place, "address"));
        result.add("geometry", geometry);
        return result;
    }

    /** {lat, lng, address} of every place, and {lat, lng, name, address} of every area with an address. */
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
                place.add("name", e.getAsJsonObject().get("name"));
                place.addProperty("address", str(address, "street") + " " + str(address, "number") + ", "
                        + str(address, "zip") + " " + str(address, "city") + ", " + str(address, "country"));
                places.add(place);
            }
        }
        return places;
    }
}
