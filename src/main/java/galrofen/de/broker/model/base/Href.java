/*
 * Wraps a single link URL string. Gson reads it from the href key, and Android Parcel carries it
 * between components.
 */
package galrofen.de.broker.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Href implements Parcelable {

    @SerializedName("href")
    @Expose
    private String href;

    protected Href(Parcel in) {
        // readValue reads back the type tag that writeValue stores, so a null href survives the
        // round trip.
        href = (String) in.readValue(String.class.getClassLoader());
    }

    public Href() {

    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with the readValue call in the Parcel constructor.
        dest.writeValue(href);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Href> CREATOR = new Creator<Href>() {
        @Override
        public Href createFromParcel(Parcel in) {
            return new Href(in);
        }

        @Override
        public Href[] newArray(int size) {
            return new Href[size];
        }
    };
}
