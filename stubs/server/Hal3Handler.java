/*
 * Dispatches POSTed HAL3 calls by their function name against the shared StubData, answering HTTP
 * 200 both for results and for a Fault, which it turns into a faultCode/faultString/detail object.
 * The technical user is checked first, and only when data.root defines one. The two password reset
 * functions and Api.getVehicle then run without a session, while every other function needs an
 * authKey that data.halKeys maps to a membership number. Purchases, vouchers, PINs and damage
 * reports change the customer or rental object in place, so later calls see them. A reset hash
 * from Api.resetPasswordTwoFactor must reach Api.resetPasswordVerifySMSCode before its tries or
 * its time run out.
 */
package stubs.server;

import static stubs.server.StubData.array;
import static stubs.server.StubData.num;
import static stubs.server.StubData.obj;
import static stubs.server.StubData.parseTime;
import static stubs.server.StubData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;

/**
 * Stand-in for the HAL3 JSON API: one URL taking {"request":{technicalUser, authKey, ...},
 * "function":"Api.name"} and answering the bare result object, or a fault
 * {"faultCode", "faultString", "detail":[{"errorCode", "errorText", "errorAddtext"}]} (always
 * HTTP 200, as the app reads faults from the body). Serves the customer, travel credit (balance,
 * offers, purchase, vouchers), invoices, booking proposal details, vehicles with image links,
 * the vehicle access PIN, damage categories and reports, and the password reset by SMS code,
 * on the data of data.json. The authKey is the one the token stand-in put in the sign-in token.
 */
final class Hal3Handler extends StubHandler {

    static final int TECHNICAL_USER_INVALID = 1;
    static final int AUTH_KEY_INVALID = 2;
    static final int UNKNOWN_FUNCTION = 3;
    static final int NOT_FOUND = 7;
    static final int RESET_MISMATCH = 9;
    static final int INVALID_PARAMETER = 10;
    static final int RESET_UNKNOWN_CUSTOMER = 9001;
    static final int RESET_UNKNOWN_HASH = 9002;
    static final int RESET_WRONG_CODE = 9003;
    static final int RESET_EXPIRED = 9006;

    Hal3Handler(StubData data) {
        super(data);
    }

    /** A HAL3 fault answer. */
    private static final class Fault extends RuntimeException {
        final int code;

        Fault(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only");
            return;
        }
        JsonObject call = jsonBody(ex);
        JsonObject request = obj(call, "request");
        JsonElement answer;
        try {
            checkTechnicalUser(obj(request, "technicalUser"));
            answer = call(String.valueOf(str(call, "function")), request == null ? new JsonObject() : request, baseUrl(ex));
        } catch (Fault f) {
            JsonObject detail = new JsonObject();
            detail.addProperty("errorCode", f.code);
            detail.addProperty("errorText", f.getMessage());
            detail.addProperty("errorAddtext", "");
            JsonArray details = new JsonArray();
            details.add(detail);
            JsonObject fault = new JsonObject();
            fault.addProperty("faultCode", "Server");
            fault.addProperty("faultString", f.getMessage());
            fault.add("detail", details);
            answer = fault;
        }
        json(ex, 200, answer);
    }

    private void checkTechnicalUser(JsonObject user) {
        JsonObject expected = obj(data.root, "technicalUser");
        if (expected != null && (user == null || !str(expected, "username").equals(str(user, "username"))
                || !str(expected, "password").equals(str(user, "password")))) {
            throw new Fault(TECHNICAL_USER_INVALID, "Technical user not accepted");
        }
    }

    private JsonElement call(String function, JsonObject r, String base) {
        switch (function) {
            case "Api.resetPasswordTwoFactor":
                return resetPassword(r);
            case "Api.resetPasswordVerifySMSCode":
                return verifySmsCode(r);
            case "Api.getVehicle":
                return vehicle(r, base);
            default:
                break;
        }
        String membershipNo = data.halKeys.get(str(r, "authKey"));
        if (membershipNo == null) {
            throw new Fault(AUTH_KEY_INVALID, "Session expired, please sign in again");
        }
        JsonObject c = data.customer(membershipNo);
        switch (function) {
            case "Api.getCustomer":
                return customer(c);
            case "Api.getCustomerTravelCredit":
                return travelCredit(c);
            case "Api.getInvoiceList":
                return invoices(c, base);
            case "Api.listTravelCredits":
                return wrap("travelCreditSubmission", array(data.root, "travelCreditOffers").deepCopy());
            case "Api.purchaseTravelCredit":
                return purchase(c, r);
            case "Api.redeemVoucherCode":
                return redeem(c, r);
            case "Api.getBookingProposalDetails":
                return proposalDetails(c, r);
            case "Api.setVehicleAccessPin":
                return setPin(c, r);
            case "Api.listDamageCategories":
                return wrap("damageCategories", array(data.root, "damageCategories").deepCopy());
            case "Api.createDamage":
                return createDamage(c, r);
            default:
                throw new Fault(UNKNOWN_FUNCTION, "Unknown function " + function);
        }
    }

    // ---- customer and account ----------------------------------------------------------------

    private JsonObject customer(JsonObject c) {
        JsonArray cards = new JsonArray();
        for (JsonElement e : array(c, "cards")) {
            cards.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("uid", num(c, "uid"));
        customer.addProperty("membershipNo", str(c, "membershipNo"));
        JsonObject home = data.find("areas", "providerAreaId", str(c, "stationId"));
        if (home != null) {
            customer.add("station", station(home));
        }
        customer.add("salutation", c.get("salutation"));
        customer.add("membershipCard", cards);
        customer.add("profile", c.get("profile"));
        JsonArray list = new JsonArray();
        list.add(customer);
        return wrap("customer", list);
    }

    /** The home station in HAL3's shape, taken from the broker area with that provider id. */
    private static JsonObject station(JsonObject area) {
        double[] c = StubData.center(area.getAsJsonObject("geometry"));
        JsonObject geoPos = new JsonObject();
        geoPos.addProperty("lat", String.valueOf(c[1]));
        geoPos.addProperty("lon", String.valueOf(c[0]));
        JsonObject attributes = obj(area, "attributes");
        JsonObject access = new JsonObject();
        access.addProperty("locationNote", str(obj(attributes, "locationnote"), "description"));
        access.addProperty("publicTransportation", str(obj(attributes, "publictransportation"), "description"));
        access.addProperty("parking", str(obj(attributes, "parking"), "description"));
        JsonObject station = new JsonObject();
        station.addProperty("uid", str(area, "providerAreaId"));
        station.addProperty("name", str(area, "name"));
        station.addProperty("shorthand", str(area, "shorthand"));
        station.addProperty("hasFixedParking", "station".equals(str(area, "areaType")));
        station.add("geoPos", geoPos);
        if (area.has("address")) {
            // HAL3 names the city as an object ({"name": ...}), the broker area as a plain string.
            JsonObject address = area.getAsJsonObject("address").deepCopy();
            JsonObject city = new JsonObject();
            city.addProperty("name", str(address, "city"));
            address.add("city", city);
            station.add("address", address);
        }
        station.add("access", access);
        return station;
    }

    private static JsonObject travelCredit(JsonObject c) {
        JsonObject credit = obj(c, "travelCredit");
        JsonObject left = new JsonObject();
        left.addProperty("amount", String.valueOf(num(credit, "amount")));
        left.addProperty("currency", str(credit, "currency"));
        JsonObject entry = new JsonObject();
        entry.add("left", left);
        entry.addProperty("validBefore", str(credit, "validBefore"));
        entry.addProperty("validUnlimited", String.valueOf(credit.get("validUnlimited").getAsBoolean()));
        JsonArray list = new JsonArray();
        list.add(entry);
        return wrap("travelCredit", list);
    }

    private static JsonObject invoices(JsonObject c, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(c, "invoices")) {
            JsonObject invoice = e.getAsJsonObject().deepCopy();
            invoice.addProperty("pdfUrl", base + "/web/invoices/" + str(invoice, "number"));
            list.add(invoice);
        }
        return wrap("invoice", list);
    }

    private JsonObject purchase(JsonObject c, JsonObject r) {
        JsonObject offer = data.find("travelCreditOffers", "uid", str(r, "travelCreditSubmissionUID"));
        if (offer == null) {
            throw new Fault(NOT_FOUND, "Unknown travel credit offer " + str(r, "travelCreditSubmissionUID"));
        }
        addCredit(c, num(obj(offer, "value"), "amount"));
        return successful(true);
    }

    /** A known voucher adds its amount to the travel credit, once per customer. */
    private JsonObject redeem(JsonObject c, JsonObject r) {
        String code = str(r, "voucherCode");
        JsonObject voucher = data.find("vouchers", "code", code == null ? null : code.trim().toUpperCase());
        JsonArray redeemed = array(c, "redeemedVouchers");
        if (voucher == null || redeemed.contains(voucher.get("code"))) {
            return successful(false);
        }
        redeemed.add(voucher.get("code"));
        c.add("redeemedVouchers", redeemed);
        addCredit(c, num(voucher, "amount"));
        return successful(true);
    }

    private static void addCredit(JsonObject c, long cents) {
        JsonObject credit = obj(c, "travelCredit");
        credit.addProperty("amount", num(credit, "amount") + cents);
    }

    private static JsonObject setPin(JsonObject c, JsonObject r) {
        String pin = str(r, "appPIN");
        if (pin == null || !pin.matches("\\d{4}")) {
            throw new Fault(INVALID_PARAMETER, "The PIN must have four digits");
        }
        c.addProperty("vehiclePin", pin);
        return successful(true);
    }

    // ---- vehicles and booking proposals ------------------------------------------------------

    private JsonObject vehicle(JsonObject r, String base) {
        JsonArray ids = array(r, "vehicleUID").size() > 0 ? array(r, "vehicleUID") : array(r, "vehiclePoolUID");
        JsonObject ro = ids.size() == 0 ? null : data.rentalObjectByProviderId(ids.get(0).getAsString());
        if (ro == null) {
            throw new Fault(NOT_FOUND, "Unknown vehicle");
        }
        JsonObject image = new JsonObject();
        image.addProperty("link", base + "/web/images/" + str(ro, "providerRentalObjectId") + ".png");
        image.addProperty("description", str(ro, "name"));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("vehicleUID", str(ro, "providerRentalObjectId"));
        vehicle.addProperty("name", str(ro, "name"));
        vehicle.addProperty("licensePlate", str(obj(obj(ro, "attributes"), "licenseplate"), "value"));
        vehicle.addProperty("model", str(ro, "name"));
        vehicle.addProperty("brand", str(ro, "brand"));
        vehicle.add("image", image);
        JsonArray list = new JsonArray();
        list.add(vehicle);
        return wrap("vehicle", list);
    }

    /** Booking form fields, the customer's cards and the price of the vehicle for the time frame. */
    private JsonObject proposalDetails(JsonObject c, JsonObject r) {
        JsonElement id = r.has("vehicleUID") ? r.get("vehicleUID") : r.get("vehiclePoolUID");
        JsonObject ro = id == null ? null : data.rentalObjectByProviderId(id.getAsString());
        if (ro == null) {
            throw new Fault(NOT_FOUND, "Unknown vehicle");
        }
        JsonObject timeframe = obj(r, "timeframe");
        Instant begin = parseTime(str(timeframe, "begin"));
        Instant end = parseTime(str(timeframe, "end"));
        if (begin == null || end == null || !end.isAfter(begin)) {
            throw new Fault(INVALID_PARAMETER, "Invalid time frame");
        }
        JsonObject fees = obj(data.root, "fees");
        String currency = str(fees, "currency");
        JsonObject price = new JsonObject();
        price.add("timeCost", amount(BrokerHandler.timePrice(ro, Duration.between(begin, end).toMinutes()), currency));
        price.add("kmCost", amount(kmPrice(ro), currency));
        price.add("cancelationFee", amount(num(fees, "cancellationFee"), currency));
        price.add("changeFee", amount(num(fees, "changeFee"), currency));
        price.add("bookingFee", amount(num(fees, "bookingFee"), currency));
        JsonArray cards = new JsonArray();
        for (JsonElement e : array(c, "cards")) {
            cards.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("bookingInfoSubmission", array(data.root, "bookingInfoSubmission").deepCopy());
        result.add("membershipCard", cards);
        result.add("price", price);
        return result;
    }

    private static long kmPrice(JsonObject ro) {
        for (JsonElement e : array(ro, "prices")) {
            if ("distance".equals(str(e.getAsJsonObject(), "priceType"))) {
                return Math.round(e.getAsJsonObject().get("grossAmount").getAsDouble() * 100);
            }
        }
        return 0;
    }

    private static JsonObject amount(long cents, String currency) {
        JsonObject a = new JsonObject();
        a.addProperty("amount", cents);
        a.addProperty("currency", currency);
        return a;
    }

    // ---- damages -----------------------------------------------------------------------------

    /** Adds the report to the rental object's damages, which the broker stand-in lists. */
    private JsonObject createDamage(JsonObject c, JsonObject r) {
        JsonObject ro = data.rentalObjectByProviderId(str(r, "rentalObjectID"));
        JsonObject category = data.find("damageCategories", "categoryID", str(r, "categoryID"));
        if (ro == null || category == null) {
            throw new Fault(NOT_FOUND, "Unknown vehicle or damage category");
        }
        String description = str(r, "description");
        if ("J".equals(str(category, "isDescriptionRequired")) && (description == null || description.trim().isEmpty())) {
            throw new Fault(INVALID_PARAMETER, "Please describe the damage");
        }
        JsonObject damage = new JsonObject();
        damage.addProperty("title", str(r, "title") == null ? str(category, "title") : str(r, "title"));
        damage.addProperty("description", description);
        damage.addProperty("reportedBy", str(c, "membershipNo"));
        damage.addProperty("images", array(r, "attachments").size());
        JsonArray damages = array(ro, "damages");
        damages.add(damage);
        ro.add("damages", damages);
        return successful(true);
    }

    // ---- password reset ----------------------------------------------------------------------

    /** The customer must exist (else 9001) and the e-mail match (else 9); a 6-digit code goes out by (stand-in) SMS. */
    private JsonObject resetPassword(JsonObject r) {
        JsonObject c = data.customer(str(r, "membershipNo"));
        String mail = str(r, "email");
        if (c == null) {
            throw new Fault(RESET_UNKNOWN_CUSTOMER, "No customer with this number");
        }
        if (mail == null || !mail.trim().equalsIgnoreCase(str(c, "email"))) {
            throw new Fault(RESET_MISMATCH, "Customer number and e-mail address do not match");
        }
        String code = String.format("%06d", StubData.randomNumber(1000000));
        String hash = StubData.randomToken(16);
        data.resets.put(hash, new StubData.Reset(c, code));
        data.sendMessage(c, "Your code: " + code);
        JsonObject result = new JsonObject();
        result.addProperty("smsSent", true);
        result.addProperty("hash", hash);
        return result;
    }

    /** The right code sets a new password, sent by (stand-in) SMS; three wrong tries or ten minutes end the reset. */
    private JsonObject verifySmsCode(JsonObject r) {
        StubData.Reset reset = data.resets.get(str(r, "hash"));
        if (reset == null) {
            throw new Fault(RESET_UNKNOWN_HASH, "Unknown password reset");
        }
        if (reset.triesLeft <= 0 || Instant.now().isAfter(reset.expires)) {
            data.resets.remove(str(r, "hash"));
            throw new Fault(RESET_EXPIRED, "The code has expired");
        }
        if (!reset.code.equals(str(r, "code"))) {
            reset.triesLeft--;
            throw new Fault(RESET_WRONG_CODE, "Wrong code");
        }
        data.resets.remove(str(r, "hash"));
        String password = StubData.randomToken(5);
        reset.customer.addProperty("password", password);
        data.sendMessage(reset.customer, "Your new password: " + password);
        JsonObject result = new JsonObject();
        result.addProperty("codeVerified", true);
        return result;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject successful(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("successful", value);
        return o;
    }
}
