/*
 * Holds one priced item of a booking as type, amount and currency, read by Gson and parcelled in
 * that field order.
 */
package galrofen.de.broker.model.bookingList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cost item of a booking, e.g. type TIME; grossAmount is in cents.
 */
public class Price implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    /**
     * A double, so an absent amount reads as 0.0 and any fractional part in the JSON is kept.
     */
    @SerializedName("grossAmount")
    @Expose
    private double grossAmount;
    @SerializedName("currency")
    @Expose
    private String currency;

    public Price() {
    }

    /**
     * Must read type, amount, currency in the order writeToParcel writes them; reading the double
     * at another position would misalign the string that follows it.
     */
    protected Price(Parcel in) {
        type = in.readString();
        grossAmount = in.readDouble();
        currency = in.readString();
    }

    public String getType() {
        return type;
    }

    public double getGrossAmount() {
        return grossAmount;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeDouble(grossAmount);
        dest.writeString(currency);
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
