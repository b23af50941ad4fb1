package stubs.server;

import static stubs.server.StubData.array;
import static stubs.server.StubData.href;
import static stubs.server.StubData.iso;
import static stubs.server.StubData.num;
import static stubs.server.StubData.obj;
import static stubs.server.StubData.parseTime;
import static stubs.server.StubData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.server.StubData.Action;
import stubs.server.StubData.Booking;
import stubs.server.StubData.Change;

/**
 * Stand-in for the broker REST API (aping/v2, JSON with _links/_embedded): rental points near a
 * position, areas and the availability of their rental objects, categories, rental objects with
 * their free times and damages, bookings (created, then confirmed when first read; listed by
 * status and page; times changed by JSON patch; cancelled) and START/PAUSE/STOP actions with the
 * vehicle PIN rules. Works on the stations and vehicles of data.json and the bookings made here;
 * a request without a valid token from {@link TokenHandler} answers 401. Links point back here.
 */
final class BrokerHandler extends StubHandler {

    static final long NO_PIN_SET = 12000;
    static final long WRONG_PIN = 12001;
    private static final String API = "/aping/v2/";
    private static final Duration START_EARLY = Duration.ofMinutes(15);
    // The app rounds a begin to the nearest quarter hour, down by up to 7 min 59 s (DateUtils.getStartTime).
    private static final Duration PAST_SLACK = Duration.ofMinutes(15);

    private final TokenHandler tokens;

    BrokerHandler(StubData data, TokenHandler tokens) {
        super(data);
        this.tokens = tokens;
    }

    /** An error answer in the shape the app reads ({code, message, errorAttributes}). */
    private static final class ApingException extends RuntimeException {
        final int status;
        final long code;

        ApingException(int status, long code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        String subject = tokens.subjectOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (subject == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"apingv2\"");
            json(ex, 401, error(401, "Unauthorized"));
            return;
        }
        String base = baseUrl(ex);
        String[] path = ex.getRequestURI().getPath().substring(API.length()).split("/");
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex);
        JsonObject customer = data.customer(subject);
        try {
            JsonElement answer = route(method, path, q, ex, customer, base);
            if (answer == null) {
                throw new ApingException(404, 404, "Not found: " + method + " " + ex.getRequestURI().getPath());
            }
            json(ex, "POST".equals(method) ? 201 : 200, answer);
        } catch (ApingException e) {
            json(ex, e.status, error(e.code, e.getMessage()));
        }
    }

    private JsonElement route(String method, String[] p, Map<String, String> q, HttpExchange ex,
                              JsonObject customer, String base) throws IOException {
        String res = p[0];
        boolean get = "GET".equals(method);
        if (get && p.length == 1 && res.equals("rentalPoints")) {
            return rentalPoints(q, base);
        } else if (get && p.length == 1 && res.equals("categories")) {
            return categories(base);
        } else if (get && p.length == 1 && res.equals("areas")) {
            return areas(q, base);
        } else if (get && p.length == 2 && res.equals("areas")) {
            return area(existing(data.area(p[1]), "area"), base);
        } else if (get && p.length == 3 && res.equals("areas") && p[2].equals("rentalObjectAvailabilityInfos")) {
            return availabilityInfos(existing(data.area(p[1]), "area"), q, base);
        } else if (get && p.length == 2 && res.equals("rentalobjects")) {
            return rentalObject(existing(data.rentalObject(p[1]), "rental object"), base);
        } else if (get && p.length == 3 && res.equals("rentalobjects") && p[2].equals("availabilities")) {
            return availabilities(existing(data.rentalObject(p[1]), "rental object"), q, base);
        } else if (get && p.length == 3 && res.equals("rentalobjects") && p[2].equals("damages")) {
            JsonObject list = new JsonObject();
            list.add("damages", array(existing(data.rentalObject(p[1]), "rental object"), "damages").deepCopy());
            return list;
        } else if (res.equals("bookings") && p.length == 1) {
            if (get) {
                return bookings(customer, q, base);
            } else if ("POST".equals(method)) {
                return booking(book(customer, jsonBody(ex)), base);
            }
        } else if (res.equals("bookings") && p.length == 2) {
            Booking b = ownBooking(customer, p[1]);
            if (get) {
                return booking(b, base);
            } else if ("PATCH".equals(method)) {
                return booking(change(b, JsonParser.parseString(body(ex))), base);
            } else if ("DELETE".equals(method)) {
                return booking(cancel(b), base);
            }
        } else if (get && res.equals("bookings") && p.length == 4 && p[2].equals("changes")) {
            return change(ownBooking(customer, p[1]), p[3]);
        } else if (res.equals("actions") && p.length == 1 && "POST".equals(method)) {
            return action(act(customer, jsonBody(ex)), base);
        } else if (get && res.equals("actions") && p.length == 2) {
            for (Action a : data.actions) {
                if (a.id.equals(p[1]) && a.booking.customer.equals(str(customer, "membershipNo"))) {
                    return action(settle(a), base);
                }
            }
            throw new ApingException(404, 404, "Unknown action " + p[1]);
        }
        return null;
    }

    // ---- search ------------------------------------------------------------------------------

    private JsonObject rentalPoints(Map<String, String> q, String base) {
        Instant begin = time(q, "begin", Instant.now());
        Instant end = time(q, "end", begin);
        double radius = Double.parseDouble(q.getOrDefault("radius", "5000"));
        List<String> categories = categoryFilter(q);
        // The availability links carry the search's window: the app adds only the category filter when it follows them.
        String window = "?begin=" + iso(begin) + "&end=" + iso(end);
        JsonArray points = new JsonArray();
        for (JsonElement e : array(data.root, "areas")) {
            JsonObject area = e.getAsJsonObject();
            boolean freeFloat = "operationarea".equals(str(area, "areaType"));
            JsonArray here = new JsonArray();
            for (JsonObject ro : rentalObjectsOf(area, categories)) {
                if (!data.isFree(str(ro, "uid"), begin, end, null)) {
                    continue;
                }
                if (freeFloat) {
                    JsonArray one = new JsonArray();
                    one.add(rentalObject(ro, base));
                    addPoint(points, q, radius, ro.getAsJsonArray("position"), str(ro, "name"), "rentalObject", area, one, base, window);
                } else {
                    here.add(rentalObject(ro, base));
                }
            }
            if (here.size() > 0) {
                double[] c = StubData.center(area.getAsJsonObject("geometry"));
                JsonArray position = new JsonArray();
                position.add(c[0]);
                position.add(c[1]);
                addPoint(points, q, radius, position, str(area, "name"), "area", area, here, base, window);
            }
        }
        JsonObject embedded = new JsonObject();
        embedded.add("rentalPoints", points);
        JsonObject result = new JsonObject();
        result.add("_links", self(base + API + "rentalPoints"));
        result.add("page", page(points.size(), points.size(), 0));
        result.add("_embedded", embedded);
        return result;
    }

    private void addPoint(JsonArray points, Map<String, String> q, double radius, JsonArray lonLat,
                          String name, String locationType, JsonObject area, JsonArray rentalObjects, String base, String window) {
        if (q.containsKey("lat") && q.containsKey("lon") && StubData.distance(Double.parseDouble(q.get("lat")),
                Double.parseDouble(q.get("lon")), lonLat.get(1).getAsDouble(), lonLat.get(0).getAsDouble()) > radius) {
            return;
        }
        JsonObject position = new JsonObject();
        position.addProperty("type", "Point");
        position.add("coordinates", lonLat.deepCopy());
        JsonObject location = new JsonObject();
        location.add("position", position);
        location.addProperty("locationName", name);
        location.addProperty("locationType", locationType);
        location.add("provider", data.root.get("provider"));
        JsonObject links = new JsonObject();
        links.add("areas", href(base + API + "areas/" + str(area, "uid")));
        links.add("rentalObjectAvailabilityInfos", href(base + API + "areas/" + str(area, "uid") + "/rentalObjectAvailabilityInfos" + window));
        JsonObject pointArea = new JsonObject();
        pointArea.addProperty("uid", str(area, "uid"));
        pointArea.addProperty("areaType", str(area, "areaType"));
        pointArea.add("_links", links);
        JsonObject point = new JsonObject();
        point.add("location", location);
        point.add("area", pointArea);
        point.add("rentalObjects", rentalObjects);
        points.add(point);
    }

    private List<JsonObject> rentalObjectsOf(JsonObject area, List<String> categories) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array(data.root, "rentalObjects")) {
            JsonObject ro = e.getAsJsonObject();
            if (str(area, "uid").equals(str(ro, "areaUid"))
                    && (categories.isEmpty() || categories.contains(str(ro, "categoryUid")))) {
                result.add(ro);
            }
        }
        return result;
    }

    private static List<String> categoryFilter(Map<String, String> q) {
        String list = q.get("categoryUids");
        return list == null || list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(","));
    }

    private JsonObject categories(String base) {
        JsonObject embedded = new JsonObject();
        embedded.add("categories", array(data.root, "categories").deepCopy());
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        result.add("_links", self(base + API + "categories"));
        return result;
    }

    private JsonObject areas(Map<String, String> q, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(data.root, "areas")) {
            JsonObject a = e.getAsJsonObject();
            if (!q.containsKey("providerAreaId") || q.get("providerAreaId").equals(str(a, "providerAreaId"))) {
                list.add(area(a, base));
            }
        }
        JsonObject embedded = new JsonObject();
        embedded.add("areas", list);
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        result.add("_links", self(base + API + "areas"));
        return result;
    }

    private JsonObject area(JsonObject a, String base) {
        JsonObject geometry = new JsonObject();
        geometry.add("position", a.get("geometry"));
        JsonObject result = new JsonObject();
        result.addProperty("uid", str(a, "uid"));
        result.addProperty("name", str(a, "name"));
        result.addProperty("areaType", str(a, "areaType"));
        result.addProperty("providerAreaId", str(a, "providerAreaId"));
        result.add("provider", data.root.get("provider"));
        result.add("address", a.get("address"));
        result.add("attributes", a.get("attributes"));
        result.add("geometry", geometry);
        result.add("_links", self(base + API + "areas/" + str(a, "uid")));
        return result;
    }

    /** Each rental object of the area, available if no booking holds it in [begin, end] (default now). */
    private JsonObject availabilityInfos(JsonObject area, Map<String, String> q, String base) {
        Instant begin = time(q, "begin", Instant.now());
        Instant end = time(q, "end", begin);
        JsonArray infos = new JsonArray();
        for (JsonObject ro : rentalObjectsOf(area, categoryFilter(q))) {
            JsonObject info = new JsonObject();
            info.addProperty("available", data.isFree(str(ro, "uid"), begin, end, null));
            info.add("rentalObject", rentalObject(ro, base));
            infos.add(info);
        }
        JsonObject embedded = new JsonObject();
        embedded.add("rentalObjectAvailabilityInfos", infos);
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        return result;
    }

    private JsonObject rentalObject(JsonObject ro, String base) {
        String uri = base + API + "rentalobjects/" + str(ro, "uid");
        JsonObject links = new JsonObject();
        links.add("rentalobjects", href(uri));
        links.add("availabilities", href(uri + "/availabilities"));
        links.add("damages", href(uri + "/damages"));
        JsonObject result = new JsonObject();
        result.addProperty("uid", str(ro, "uid"));
        result.addProperty("name", str(ro, "name"));
        result.addProperty("type", str(ro, "type"));
        result.addProperty("model", str(ro, "model"));
        result.add("category", data.category(str(ro, "categoryUid")));
        result.addProperty("providerRentalObjectId", str(ro, "providerRentalObjectId"));
        result.add("attributes", ro.get("attributes"));
        result.add("equipment", ro.get("equipment"));
        result.add("access", ro.get("access"));
        result.add("prices", ro.get("prices"));
        result.add("provider", data.root.get("provider"));
        result.add("_links", links);
        return result;
    }

    /** The free periods of the rental object between its bookings within [begin, end] (default: the next 7 days). */
    private JsonObject availabilities(JsonObject ro, Map<String, String> q, String base) {
        Instant from = time(q, "begin", Instant.now());
        Instant to = time(q, "end", from.plus(Duration.ofDays(7)));
        if (q.containsKey("areaUid") && !q.get("areaUid").equals(str(ro, "areaUid"))) {
            throw new ApingException(400, 400, "Rental object " + str(ro, "uid") + " is not in area " + q.get("areaUid"));
        }
        List<Booking> taken = new ArrayList<>();
        for (Booking b : data.bookings) {
            if (b.rentalObjectUid.equals(str(ro, "uid")) && b.holdsVehicle() && b.end.isAfter(from) && b.begin.isBefore(to)) {
                taken.add(b);
            }
        }
        taken.sort(Comparator.comparing(b -> b.begin));
        JsonArray free = new JsonArray();
        Instant cursor = from;
        for (Booking b : taken) {
            addPeriod(free, cursor, b.begin);
            cursor = b.end.isAfter(cursor) ? b.end : cursor;
        }
        addPeriod(free, cursor, to);
        JsonObject links = new JsonObject();
        links.add("area", href(base + API + "areas/" + str(ro, "areaUid")));
        JsonObject area = new JsonObject();
        area.addProperty("uid", str(ro, "areaUid"));
        area.add("_links", links);
        JsonObject assignment = new JsonObject();
        assignment.add("area", area);
        assignment.addProperty("endOfAreaAssignment", iso(to));
        assignment.add("availabilities", free);
        JsonArray list = new JsonArray();
        list.add(assignment);
        JsonObject result = new JsonObject();
        result.add("availabilities", list);
        return result;
    }

    private static void addPeriod(JsonArray periods, Instant begin, Instant end) {
        if (end.isAfter(begin)) {
            JsonObject period = new JsonObject();
            period.addProperty("begin", iso(begin));
            period.addProperty("end", iso(end));
            periods.add(period);
        }
    }

    // ---- bookings ----------------------------------------------------------------------------

    private Booking book(JsonObject customer, JsonObject request) {
        JsonObject profile = obj(mustBeCustomer(customer), "profile");
        if (profile != null && (!profile.get("canBook").getAsBoolean() || profile.get("isLocked").getAsBoolean())) {
            throw new ApingException(403, 403, "Customer may not book");
        }
        JsonObject ro = data.rentalObject(str(request, "rentalObjectUid"));
        if (ro == null || !str(ro, "areaUid").equals(str(request, "areaUid"))) {
            throw new ApingException(400, 400, "Unknown rental object or area");
        }
        Instant begin = parseTime(str(request, "begin"));
        Instant end = parseTime(str(request, "end"));
        checkTimes(begin, end);
        long card = num(request, "membershipCardUID");
        if (card != 0 && !hasCard(customer, card)) {
            throw new ApingException(400, 400, "Unknown membership card " + card);
        }
        JsonArray infos = array(request, "bookingInfos");
        for (JsonElement e : array(data.root, "bookingInfoSubmission")) {
            JsonObject field = e.getAsJsonObject();
            if (field.get("mandatory").getAsBoolean() && !hasValue(infos, str(field, "uid"))) {
                throw new ApingException(400, 400, "Missing booking information: " + str(field, "name"));
            }
        }
        Booking b = new Booking(data.newId(), str(customer, "membershipNo"), ro, begin, end);
        b.membershipCardUid = card;
        b.bookingInfos = infos;
        b.userMessage = str(request, "bookingUserMessage");
        if (!data.isFree(b.rentalObjectUid, begin, end, null)) {
            b.status = "REJECTED";
            b.statusInfo = "The vehicle is not available at this time.";
        }
        data.bookings.add(b);
        return b;
    }

    private static boolean hasCard(JsonObject customer, long card) {
        for (JsonElement e : array(customer, "cards")) {
            if (num(e.getAsJsonObject(), "uid") == card) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasValue(JsonArray infos, String uid) {
        for (JsonElement e : infos) {
            String value = str(e.getAsJsonObject(), "value");
            if (uid.equals(str(e.getAsJsonObject(), "uid")) && value != null && !value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void checkTimes(Instant begin, Instant end) {
        if (begin == null || end == null || !end.isAfter(begin)) {
            throw new ApingException(400, 400, "Invalid time frame");
        }
        if (begin.isBefore(Instant.now().minus(PAST_SLACK))) {
            throw new ApingException(400, 400, "The time frame lies in the past");
        }
    }

    private Booking ownBooking(JsonObject customer, String uid) {
        Booking b = data.booking(uid);
        if (b == null || customer == null || !b.customer.equals(str(customer, "membershipNo"))) {
            throw new ApingException(404, 404, "Unknown booking " + uid);
        }
        return settle(b);
    }

    /** A CREATED booking is decided on first read; a CONFIRMED one whose end has passed is FINISHED. */
    private Booking settle(Booking b) {
        if ("CREATED".equals(b.status)) {
            if (data.isFree(b.rentalObjectUid, b.begin, b.end, b)) {
                b.status = "CONFIRMED";
            } else {
                b.status = "REJECTED";
                b.statusInfo = "The vehicle is not available at this time.";
            }
        }
        if ("CONFIRMED".equals(b.status) && !b.end.isAfter(Instant.now())) {
            b.status = "FINISHED";
        }
        return b;
    }

    private JsonObject bookings(JsonObject customer, Map<String, String> q, String base) {
        List<String> statuses = Arrays.asList(q.getOrDefault("status", "CREATED,CONFIRMED").split(","));
        Instant from = time(q, "begin", null);
        List<Booking> found = new ArrayList<>();
        for (Booking b : data.bookings) {
            if (customer != null && b.customer.equals(str(customer, "membershipNo"))
                    && statuses.contains(settle(b).status) && (from == null || !b.begin.isBefore(from))) {
                found.add(b);
            }
        }
        String[] sort = q.getOrDefault("sort", "begin,ASC").split(",");
        Comparator<Booking> order = Comparator.comparing(b -> "end".equals(sort[0]) ? b.end : b.begin);
        found.sort(sort.length > 1 && "DESC".equalsIgnoreCase(sort[1]) ? order.reversed() : order);
        int size = Integer.parseInt(q.getOrDefault("size", "10"));
        int number = Integer.parseInt(q.getOrDefault("page", "0"));
        JsonArray items = new JsonArray();
        for (int i = number * size; i < Math.min(found.size(), (number + 1) * size); i++) {
            items.add(booking(found.get(i), base));
        }
        JsonObject embedded = new JsonObject();
        embedded.add("bookingItems", items);
        JsonObject result = new JsonObject();
        result.add("_embedded", embedded);
        result.add("page", page(size, found.size(), number));
        result.add("_links", self(base + API + "bookings"));
        return result;
    }

    /** Queues a change of the booking's times; it is decided when its link is first read. */
    private Booking change(Booking b, JsonElement patch) {
        if (!"CONFIRMED".equals(b.status)) {
            throw new ApingException(409, 409, "Only confirmed bookings can be changed");
        }
        Instant begin = b.begin;
        Instant end = b.end;
        for (JsonElement e : patch.isJsonArray() ? patch.getAsJsonArray() : new JsonArray()) {
            JsonObject op = e.getAsJsonObject();
            Instant value = parseTime(str(op, "value"));
            if (!"replace".equals(str(op, "op")) || value == null) {
                throw new ApingException(400, 400, "Unsupported patch operation " + op);
            } else if ("/begin".equals(str(op, "path"))) {
                begin = value;
            } else if ("/end".equals(str(op, "path"))) {
                end = value;
            } else {
                throw new ApingException(400, 400, "Unsupported patch path " + str(op, "path"));
            }
        }
        b.changes.add(new Change(data.newId(), begin, end));
        return b;
    }

    private JsonObject change(Booking b, String id) {
        for (Change c : b.changes) {
            if (c.id.equals(id)) {
                if ("CREATED".equals(c.status)) {
                    decide(b, c);
                }
                JsonObject result = new JsonObject();
                result.addProperty("status", c.status);
                result.addProperty("statusInfo", c.statusInfo);
                result.addProperty("newBegin", iso(c.newBegin));
                result.addProperty("newEnd", iso(c.newEnd));
                return result;
            }
        }
        throw new ApingException(404, 404, "Unknown booking change " + id);
    }

    private void decide(Booking b, Change c) {
        Instant now = Instant.now();
        String refusal = null;
        if (!"CONFIRMED".equals(b.status)) {
            refusal = "The booking is " + b.status;
        } else if (!c.newEnd.isAfter(c.newBegin) || !c.newEnd.isAfter(now)) {
            refusal = "Invalid time frame";
        } else if (!c.newBegin.equals(b.begin) && (!b.begin.isAfter(now) || c.newBegin.isBefore(now.minus(PAST_SLACK)))) {
            refusal = "The begin can no longer be changed";
        } else if (!data.isFree(b.rentalObjectUid, c.newBegin, c.newEnd, b)) {
            refusal = "The vehicle is not available at this time.";
        }
        if (refusal != null) {
            c.status = "REJECTED";
            c.statusInfo = refusal;
            return;
        }
        c.status = "CONFIRMED";
        b.begin = c.newBegin;
        b.end = c.newEnd;
        b.changeFees += num(obj(data.root, "fees"), "changeFee");
    }

    private Booking cancel(Booking b) {
        if (!b.holdsVehicle() || !b.begin.isAfter(Instant.now())) {
            throw new ApingException(409, 409, "The booking can no longer be cancelled");
        }
        b.status = "CANCELLED";
        return b;
    }

    private JsonObject booking(Booking b, String base) {
        JsonObject ro = data.rentalObject(b.rentalObjectUid);
        JsonObject area = data.area(b.areaUid);
        JsonObject position = new JsonObject();
        position.addProperty("type", "Point");
        if (ro.has("position")) {
            position.add("coordinates", ro.get("position"));
        } else {
            double[] c = StubData.center(area.getAsJsonObject("geometry"));
            JsonArray lonLat = new JsonArray();
            lonLat.add(c[0]);
            lonLat.add(c[1]);
            position.add("coordinates", lonLat);
        }
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("rentalObjectUid", str(ro, "uid"));
        vehicle.addProperty("providerRentalObjectId", str(ro, "providerRentalObjectId"));
        vehicle.addProperty("name", str(ro, "name"));
        vehicle.addProperty("model", str(ro, "model"));
        vehicle.addProperty("type", str(ro, "type"));
        vehicle.add("attributes", ro.get("attributes"));
        vehicle.add("currentPosition", position);
        vehicle.add("access", ro.get("access"));
        vehicle.add("fuelCards", array(ro, "fuelCards"));
        vehicle.add("_links", self(base + API + "rentalobjects/" + str(ro, "uid")));
        JsonObject bookingArea = new JsonObject();
        bookingArea.addProperty("uid", str(area, "uid"));
        bookingArea.addProperty("name", str(area, "name"));
        JsonObject links = self(base + API + "bookings/" + b.uid);
        if (!b.changes.isEmpty()) {
            links.add("bookingChange", href(base + API + "bookings/" + b.uid + "/changes/" + b.changes.get(b.changes.size() - 1).id));
        }
        JsonObject result = new JsonObject();
        result.addProperty("uid", b.uid);
        result.addProperty("status", b.status);
        result.addProperty("statusInfo", b.statusInfo);
        result.addProperty("begin", iso(b.begin));
        result.addProperty("end", iso(b.end));
        result.addProperty("membershipCardUID", b.membershipCardUid);
        result.addProperty("areaUid", b.areaUid);
        result.add("area", bookingArea);
        result.addProperty("rentalObjectUid", b.rentalObjectUid);
        result.add("rentalObject", vehicle);
        result.add("prices", prices(b, ro));
        result.add("bookingInfos", b.bookingInfos);
        result.addProperty("bookingUserMessage", b.userMessage);
        result.add("_links", links);
        return result;
    }

    /** Time price (cheapest of the vehicle's time tariffs, in cents), booking fee and change fees. */
    private JsonArray prices(Booking b, JsonObject ro) {
        long minutes = Duration.between(b.begin, b.end).toMinutes();
        long time = timePrice(ro, minutes);
        JsonArray prices = new JsonArray();
        prices.add(price("TIME", time));
        prices.add(price("BOOKING_FEE", num(obj(data.root, "fees"), "bookingFee")));
        if (b.changeFees > 0) {
            prices.add(price("CHANGE_FEES", b.changeFees));
        }
        return prices;
    }

    /** Cents for the given minutes: the cheapest of the vehicle's time tariffs (per interval, in currency units). */
    static long timePrice(JsonObject ro, long minutes) {
        long best = Long.MAX_VALUE;
        for (JsonElement e : array(ro, "prices")) {
            JsonObject p = e.getAsJsonObject();
            if ("time".equals(str(p, "priceType"))) {
                long interval = Math.max(1, num(p, "interval"));
                long units = (minutes + interval - 1) / interval;
                best = Math.min(best, Math.round(units * p.get("grossAmount").getAsDouble() * 100));
            }
        }
        return best == Long.MAX_VALUE ? 0 : best;
    }

    private JsonObject price(String type, long cents) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("grossAmount", cents);
        p.addProperty("currency", str(obj(data.root, "fees"), "currency"));
        return p;
    }

    // ---- actions -----------------------------------------------------------------------------

    private Action act(JsonObject customer, JsonObject request) {
        Booking b = ownBooking(mustBeCustomer(customer), str(request, "bookingUid"));
        String type = str(request, "type");
        if (!Arrays.asList("START", "PAUSE", "STOP").contains(type)) {
            throw new ApingException(400, 400, "Unknown action type " + type);
        }
        Instant now = Instant.now();
        if (!"CONFIRMED".equals(b.status) || now.isBefore(b.begin.minus(START_EARLY)) || !now.isBefore(b.end)) {
            throw new ApingException(409, 409, "The booking is not open for this action now");
        }
        JsonObject media = appMedium(data.rentalObject(b.rentalObjectUid), type);
        if (media == null) {
            throw new ApingException(409, 409, "The vehicle cannot be used with the app");
        }
        if (media.has("customerPinRequired") && media.get("customerPinRequired").getAsBoolean()) {
            String pin = str(customer, "vehiclePin");
            if (pin == null) {
                throw new ApingException(400, NO_PIN_SET, "No vehicle PIN has been set");
            }
            if (!pin.equals(pinOf(obj(request, "attributes")))) {
                throw new ApingException(400, WRONG_PIN, "Wrong PIN");
            }
        }
        Action a = new Action(data.newId(), b, type, obj(request, "attributes"));
        data.actions.add(a);
        return a;
    }

    /** The "app" access medium the rental object offers for the action (start, pause or stop), or null. */
    private static JsonObject appMedium(JsonObject ro, String type) {
        JsonObject step = obj(obj(ro, "access"), type.toLowerCase());
        for (JsonElement e : array(step, "accessMedia")) {
            if ("app".equals(str(e.getAsJsonObject(), "type"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String pinOf(JsonObject attributes) {
        if (attributes != null) {
            for (Map.Entry<String, JsonElement> e : attributes.entrySet()) {
                if (e.getKey().equalsIgnoreCase("pin") && !e.getValue().isJsonNull()) {
                    return e.getValue().getAsString();
                }
            }
        }
        return null;
    }

    /** Carries out a CREATED action: START opens (or resumes), PAUSE locks during the rental, STOP ends it. */
    private Action settle(Action a) {
        if (!"CREATED".equals(a.status)) {
            return a;
        }
        Booking b = settle(a.booking);
        String rental = b.rental;
        boolean ok = "CONFIRMED".equals(b.status) && (a.type.equals("START") ? !"RUNNING".equals(rental)
                : "RUNNING".equals(rental) || ("STOP".equals(a.type) && "PAUSED".equals(rental)));
        if (!ok) {
            a.status = "REJECTED";
            a.statusInfo = a.type + " is not possible now";
            return a;
        }
        a.status = "CONFIRMED";
        if ("STOP".equals(a.type)) {
            b.status = "FINISHED";
            b.end = Instant.now().isBefore(b.end) ? Instant.now() : b.end;
            b.rental = null;
        } else {
            b.rental = "START".equals(a.type) ? "RUNNING" : "PAUSED";
        }
        return a;
    }

    private JsonObject action(Action a, String base) {
        JsonObject result = new JsonObject();
        result.add("_links", self(base + API + "actions/" + a.id));
        result.addProperty("type", a.type);
        result.addProperty("bookingUid", a.booking.uid);
        result.addProperty("time", iso(a.time));
        result.addProperty("status", a.status);
        result.addProperty("statusInfo", a.statusInfo);
        result.add("attributes", a.attributes);
        return result;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonObject mustBeCustomer(JsonObject customer) {
        if (customer == null) {
            throw new ApingException(403, 403, "Please sign in with a customer account");
        }
        return customer;
    }

    private static JsonObject existing(JsonObject o, String what) {
        if (o == null) {
            throw new ApingException(404, 404, "Unknown " + what);
        }
        return o;
    }

    private static Instant time(Map<String, String> q, String key, Instant fallback) {
        if (!q.containsKey(key)) {
            return fallback;
        }
        Instant t = parseTime(q.get(key));
        if (t == null) {
            throw new ApingException(400, 400, "Invalid time " + key + "=" + q.get(key));
        }
        return t;
    }

    private static JsonObject self(String url) {
        JsonObject links = new JsonObject();
        links.add("self", href(url));
        return links;
    }

    private static JsonObject page(int size, int total, int number) {
        JsonObject page = new JsonObject();
        page.addProperty("size", size);
        page.addProperty("totalElements", total);
        page.addProperty("totalPages", size == 0 ? 0 : (total + size - 1) / size);
        page.addProperty("number", number);
        return page;
    }

    private static JsonObject error(long code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.add("errorAttributes", new JsonArray());
        return e;
    }
}
