/*
 * Model of one travel-credit offer, filled in two ways. parse reads it from the HAL3 JSON stream
 * token by token. The Parcel constructor rebuilds it after writeToParcel, so it can go into
 * Intents and Bundles. compareTo orders offers by the amount inside value, so a list can be sorted
 * by credit; missing amounts count as zero.
 */
package de.fenvonia.flinkster.api.hal3.credit;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import de.fenvonia.flinkster.api.hal3.model.Amount;
import de.fenvonia.flinkster.api.hal3.model.HAL3ModelObject;

import java.io.IOException;

/**
 * A travel-credit offer: {"uid", "name", "value": Amount (credit received), "cost": Amount (price)}.
 * Offers sort by their value, smallest first.
 */
public class TravelCreditSubmission extends HAL3ModelObject implements Parcelable, Comparable<TravelCreditSubmission> {

    private String uid;
    private String name;
    private Amount value;
    private Amount cost;

    public TravelCreditSubmission() {
    }

    /**
     * The parser must be on the offer's opening brace.
     */
    @Override
    public void parse(JsonParser jp) throws IOException {
        // Each step lands on a field name. A nested reader must leave the parser on its own last
        // token, so that the nextToken at the loop's end moves to the next name.
        JsonToken current = jp.nextToken();
        while (current != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();
            if (isField("uid", field)) {
                uid = readStringOrNull(jp);
            } else if (isField("name", field)) {
                name = readStringOrNull(jp);
            } else if (isField("value", field)) {
                value = new Amount();
                value.parse(jp);
            } else if (isField("cost", field)) {
                cost = new Amount();
                cost.parse(jp);
            } else {
                // For an unknown field, step onto its value and skip it, so later fields are still
                // read.
                jp.nextToken();
                skip(jp);
            }
            current = jp.nextToken();
        }
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public Amount getValue() {
        return value;
    }

    public Amount getCost() {
        return cost;
    }

    @Override
    public int compareTo(TravelCreditSubmission other) {
        return Integer.compare(amountOf(value), amountOf(other.value));
    }

    private static int amountOf(Amount amount) {
        // A null Amount and a null inner amount both count as 0, e.g. an offer without a value
        // sorts before one worth 500.
        return amount == null || amount.getAmount() == null ? 0 : amount.getAmount();
    }

    /**
     * Reads in exactly the order writeToParcel writes: uid, name, value, cost. Changing one side
     * alone scrambles the fields. Amount travels as a Java Serializable.
     */
    protected TravelCreditSubmission(Parcel in) {
        uid = in.readString();
        name = in.readString();
        value = (Amount) in.readSerializable();
        cost = (Amount) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeSerializable(value);
        dest.writeSerializable(cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TravelCreditSubmission> CREATOR = new Creator<TravelCreditSubmission>() {
        @Override
        public TravelCreditSubmission createFromParcel(Parcel in) {
            return new TravelCreditSubmission(in);
        }

        @Override
        public TravelCreditSubmission[] newArray(int size) {
            return new TravelCreditSubmission[size];
        }
    };
}
