/*
 * Carries one x/y point as boxed Long values, bound from JSON keys "x" and "y" and passed between
 * Android components as a Parcelable. Either coordinate may be null, and the parcel code preserves
 * that.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutlineCoordinates implements Parcelable {

    @JsonProperty("x")
    private Long x;

    @JsonProperty("y")
    private Long y;

    @JsonProperty("x")
    public Long getX() {
        return x;
    }

    @JsonProperty("x")
    public void setX(Long x) {
        this.x = x;
    }

    @JsonProperty("y")
    public Long getY() {
        return y;
    }

    @JsonProperty("y")
    public void setY(Long y) {
        this.y = y;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue tags each value with its type, so a null Long survives the round trip; x must
        // be written before y.
        parcel.writeValue(x);
        parcel.writeValue(y);
    }

    public OutlineCoordinates() {
    }

    protected OutlineCoordinates(Parcel in) {
        // Reads in write order; readValue needs a class loader, and Long's is enough for a boxed
        // number.
        this.x = (Long) in.readValue(Long.class.getClassLoader());
        this.y= (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<OutlineCoordinates> CREATOR = new Parcelable.Creator<OutlineCoordinates>() {
        @Override
        public OutlineCoordinates createFromParcel(Parcel source) {
            return new OutlineCoordinates(source);
        }

        @Override
        public OutlineCoordinates[] newArray(int size) {
            return new OutlineCoordinates[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
