/*
 * Groups the damage entries for one vehicle together with the vehicle's outline image reference
 * and identifiers. Jackson binds JSON keys to fields and ignores unknown ones; the "damage" key
 * carries the list and "vehicle-outline-image" the image. The class is also a Parcelable, whose
 * constructor and writeToParcel must agree on order: three strings, then the typed list of Damage
 * items.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Damages implements Parcelable {

    @JsonProperty("damage")
    private List<Damage> damageList = new ArrayList<>();

    @JsonProperty("vehicle-outline-image")
    private String vehicleOutlineImage;

    @JsonProperty("vehicleId")
    private String vehicleId;

    @JsonProperty("rentalObjectId")
    private String rentalObjectId;

    public Damages() {
    }

    @JsonProperty("vehicle-outline-image")
    public String getVehicleOutlineImage() {
        return vehicleOutlineImage;
    }

    @JsonProperty("vehicle-outline-image")
    public void setVehicleOutlineImage(String vehicleOutlineImage) {
        this.vehicleOutlineImage = vehicleOutlineImage;
    }

    @JsonProperty("vehicleId")
    public String getVehicleId() {
        return vehicleId;
    }

    @JsonProperty("vehicleId")
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @JsonProperty("rentalObjectId")
    public String getRentalObjectId() {
        return rentalObjectId;
    }

    @JsonProperty("rentalObjectId")
    public void setRentalObjectId(String rentalObjectId) {
        this.rentalObjectId = rentalObjectId;
    }

    @JsonProperty("damage")
    public List<Damage> getDamageList() {
        // Returns the live list; edits by callers change this instance.
        return damageList;
    }

    @JsonProperty("damage")
    public void setDamageList(List<Damage> damageList) {
        this.damageList = damageList;
    }

    protected Damages(Parcel in) {
        vehicleOutlineImage = in.readString();
        vehicleId = in.readString();
        rentalObjectId = in.readString();
        // Uses Damage.CREATOR to rebuild each entry; a list written as null comes back as null,
        // not as an empty list.
        damageList = in.createTypedArrayList(Damage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(vehicleOutlineImage);
        parcel.writeString(vehicleId);
        parcel.writeString(rentalObjectId);
        // Written last to match the read order; each Damage flattens itself through its own
        // writeToParcel.
        parcel.writeTypedList(damageList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Damages> CREATOR = new Parcelable.Creator<Damages>() {
        @Override
        public Damages createFromParcel(Parcel source) {
            return new Damages(source);
        }

        @Override
        public Damages[] newArray(int size) {
            return new Damages[size];
        }
    };
}
