/*
 * Describes one tariff: type, interval, gross amount, currency, tax rate and whether it is the
 * preferred tariff, all set by Gson and never changed afterwards in this class. It is parcelled as
 * string, long, double, string, double and one byte, in that exact order.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tariff of a rental object: priceType "time" or "distance", interval in minutes, grossAmount
 * in currency units.
 */
public class Price implements Parcelable {

    @SerializedName("priceType")
    @Expose
    private String priceType;
    /**
     * A primitive long, so a tariff without an interval reads as 0.
     */
    @SerializedName("interval")
    @Expose
    private long interval;
    @SerializedName("grossAmount")
    @Expose
    private double grossAmount;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("taxRate")
    @Expose
    private double taxRate;
    @SerializedName("preferredPrice")
    @Expose
    private boolean preferredPrice;

    public Price() {
    }

    /**
     * Each read must follow the write order; strings and numbers alternate, so one misplaced read
     * shifts every value after it.
     */
    protected Price(Parcel in) {
        priceType = in.readString();
        interval = in.readLong();
        grossAmount = in.readDouble();
        currency = in.readString();
        taxRate = in.readDouble();
        // Any nonzero byte counts as true; writeToParcel only ever writes 1 or 0.
        preferredPrice = in.readByte() != 0;
    }

    public String getPriceType() {
        return priceType;
    }

    public long getInterval() {
        return interval;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public boolean isPreferredPrice() {
        return preferredPrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(priceType);
        dest.writeLong(interval);
        dest.writeDouble(grossAmount);
        dest.writeString(currency);
        dest.writeDouble(taxRate);
        dest.writeByte((byte) (preferredPrice ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
