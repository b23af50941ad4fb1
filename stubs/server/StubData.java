package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data: what the replacement servers hold (customers, stations and areas with their
 * vehicles, categories, invoices, damage categories, ...) loaded from data.json next to this file
 * (system property stubs.data to use another file), plus what they create while running
 * (sign-in keys, bookings, changes, actions, password resets). Handlers run one at a time on the
 * server's single dispatcher thread.
 */
public final class StubData {

    /** Subject of tokens issued to the try-out (client_credentials) user. */
    static final String TRY_OUT = "try-out";

    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject root;
    /** HAL3 key -> membership number of the customer it was issued to. */
    final Map<String, String> halKeys = new HashMap<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<Action> actions = new ArrayList<>();
    /** Password resets by their hash. */
    final Map<String, Reset> resets = new HashMap<>();
    /** Text messages "sent" to customers (there is no SMS gateway here); newest last. */
    final List<String> outbox = new ArrayList<>();
    private long nextId = 700000;

    private StubData(JsonObject root) {
        this.root = root;
        for (JsonElement e : array(root, "bookings")) {
            JsonObject b = e.getAsJsonObject();
            Instant begin = Instant.now().plus(Duration.ofHours(b.get("beginInHours").getAsLong()))
                    .truncatedTo(java.time.temporal.ChronoUnit.MINUTES);
            Booking booking = new Booking(newId(), str(b, "customer"), rentalObject(str(b, "rentalObjectUid")),
                    begin, begin.plus(Duration.ofHours(b.get("hours").getAsLong())));
            booking.status = str(b, "status");
            bookings.add(booking);
        }
    }

    static StubData load() throws IOException {
        String file = System.getProperty("stubs.data", "stubs/server/data.json");
        Path path = Paths.get(file);
        if (Files.isRegularFile(path)) {
            return new StubData(JsonParser.parseString(Files.readString(path)).getAsJsonObject());
        }
        try (InputStream in = StubData.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("stand-in data not found: " + path.toAbsolutePath());
            }
            return new StubData(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    // ---- look-ups --------------------------------------------------------------------------

    JsonObject customer(String membershipNo) {
        return find("customers", "membershipNo", membershipNo);
    }

    /**
     * The customer whose membership number (scope membership_number) or one of whose card numbers
     * (scope membership_card) is the user name; any of them without either scope.
     */
    JsonObject customerByLogin(String username, String scope) {
        boolean byNumber = !"membership_card".equals(scope);
        boolean byCard = !"membership_number".equals(scope);
        for (JsonElement e : array(root, "customers")) {
            JsonObject c = e.getAsJsonObject();
            if (byNumber && str(c, "membershipNo").equals(username)) {
                return c;
            }
            for (JsonElement card : array(c, "cards")) {
                if (byCard && str(card.getAsJsonObject(), "number").equals(username)) {
                    return c;
                }
            }
        }
        return null;
    }

    JsonObject area(String uid) {
        return find("areas", "uid", uid);
    }

    JsonObject rentalObject(String uid) {
        return find("rentalObjects", "uid", uid);
    }

    JsonObject rentalObjectByProviderId(String providerId) {
        return find("rentalObjects", "providerRentalObjectId", providerId);
    }

    JsonObject category(String uid) {
        return find("categories", "uid", uid);
    }

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : array(root, list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    Booking booking(String uid) {
        for (Booking b : bookings) {
            if (b.uid.equals(uid)) {
                return b;
            }
        }
        return null;
    }

    /** True if no open booking other than {@code except} holds the rental object in [begin, end). */
    boolean isFree(String rentalObjectUid, Instant begin, Instant end, Booking except) {
        Instant until = end.isAfter(begin) ? end : begin.plusSeconds(1);
        for (Booking b : bookings) {
            if (b != except && b.rentalObjectUid.equals(rentalObjectUid) && b.holdsVehicle()
                    && b.begin.isBefore(until) && begin.isBefore(b.end)) {
                return false;
            }
        }
        return true;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static int randomNumber(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** The text message last "sent", or null. */
    public synchronized String lastMessage() {
        return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1);
    }

    synchronized void sendMessage(JsonObject customer, String text) {
        outbox.add(text);
        System.out.println("[stand-in SMS to " + str(customer, "phone") + "] " + text);
    }

    // ---- JSON and time helpers -------------------------------------------------------------

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject href(String url) {
        JsonObject h = new JsonObject();
        h.addProperty("href", url);
        return h;
    }

    /** ISO-8601 with offset (also Z, fractions, no seconds); null for null or unreadable text. */
    static Instant parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text.trim().replace(' ', '+')).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String iso(Instant time) {
        return time == null ? null : ISO.format(time.atZone(ZONE));
    }

    /** [lon, lat] of a GeoJSON Point, or the mean of a Polygon's outer ring (or a MultiPolygon's first). */
    static double[] center(JsonObject geometry) {
        JsonArray c = geometry.getAsJsonArray("coordinates");
        String type = str(geometry, "type");
        if ("Point".equalsIgnoreCase(type)) {
            return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
        }
        JsonArray ring = "MultiPolygon".equalsIgnoreCase(type)
                ? c.get(0).getAsJsonArray().get(0).getAsJsonArray() : c.get(0).getAsJsonArray();
        double lon = 0;
        double lat = 0;
        for (JsonElement p : ring) {
            lon += p.getAsJsonArray().get(0).getAsDouble();
            lat += p.getAsJsonArray().get(1).getAsDouble();
        }
        return new double[]{lon / ring.size(), lat / ring.size()};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- state created while running -------------------------------------------------------

    /** A booking; CREATED ones are decided when first read, CONFIRMED ones end as FINISHED. */
    static final class Booking {
        final String uid;
        final String customer;
        final String rentalObjectUid;
        final String areaUid;
        Instant begin;
        Instant end;
        String status = "CREATED";
        String statusInfo;
        long membershipCardUid;
        JsonArray bookingInfos = new JsonArray();
        String userMessage;
        /** null before the first START, then RUNNING or PAUSED. */
        String rental;
        long changeFees;
        final List<Change> changes = new ArrayList<>();

        Booking(String uid, String customer, JsonObject rentalObject, Instant begin, Instant end) {
            this.uid = uid;
            this.customer = customer;
            this.rentalObjectUid = str(rentalObject, "uid");
            this.areaUid = str(rentalObject, "areaUid");
            this.begin = begin;
            this.end = end;
        }

        boolean holdsVehicle() {
            return "CREATED".equals(status) || "CONFIRMED".equals(status);
        }
    }

    /** A requested change of a booking's times, decided when first read. */
    static final class Change {
        final String id;
        final Instant newBegin;
        final Instant newEnd;
        String status = "CREATED";
        String statusInfo;

        Change(String id, Instant newBegin, Instant newEnd) {
            this.id = id;
            this.newBegin = newBegin;
            this.newEnd = newEnd;
        }
    }

    /** A START/PAUSE/STOP request on a booking, carried out when first read. */
    static final class Action {
        final String id;
        final Booking booking;
        final String type;
        final Instant time = Instant.now();
        final JsonObject attributes;
        String status = "CREATED";
        String statusInfo;

        Action(String id, Booking booking, String type, JsonObject attributes) {
            this.id = id;
            this.booking = booking;
            this.type = type;
            this.attributes = attributes;
        }
    }

    /** A password reset waiting for its SMS code. */
    static final class Reset {
        final JsonObject customer;
        final String code;
        final Instant expires = Instant.now().plus(Duration.ofMinutes(10));
        int triesLeft = 3;

        Reset(JsonObject customer, String code) {
            this.customer = customer;
            this.code = code;
        }
    }
}
