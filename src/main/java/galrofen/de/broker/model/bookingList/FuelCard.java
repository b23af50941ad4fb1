/*
 * Carries a fuel card's organization, number and pin, filled from JSON by Gson and parcelled as
 * three strings in a fixed order.
 */
package galrofen.de.broker.model.bookingList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fuel card kept in a booked vehicle; pin may be null.
 */
public class FuelCard implements Parcelable {

    @SerializedName("fuelStationOrganization")
    @Expose
    private String fuelStationOrganization;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("pin")
    @Expose
    private String pin;

    public FuelCard() {
    }

    /**
     * Reads in the same order writeToParcel writes, organization, number, pin; readString and
     * writeString both accept null, so a null pin survives the round trip as null.
     */
    protected FuelCard(Parcel in) {
        fuelStationOrganization = in.readString();
        number = in.readString();
        pin = in.readString();
    }

    public String getFuelStationOrganization() {
        return fuelStationOrganization;
    }

    public String getNumber() {
        return number;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fuelStationOrganization);
        dest.writeString(number);
        dest.writeString(pin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a card through the Parcel constructor; newArray only sizes an array for the
     * framework.
     */
    public static final Creator<FuelCard> CREATOR = new Creator<FuelCard>() {
        @Override
        public FuelCard createFromParcel(Parcel in) {
            return new FuelCard(in);
        }

        @Override
        public FuelCard[] newArray(int size) {
            return new FuelCard[size];
        }
    };
}
