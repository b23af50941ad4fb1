/*
 * Mutable Gson model of a uid and a name. It is Parcelable, so it can be passed in intents or
 * bundles, and it writes both strings in the order uid, then name.
 */
package galrofen.de.broker.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A uid with its display name, e.g. a provider or a category.
 */
public class KeyNamePair implements Parcelable {

    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("name")
    @Expose
    private String name;

    public KeyNamePair() {
    }

    protected KeyNamePair(Parcel in) {
        // The read order must match writeToParcel; swapping these lines would swap uid and name.
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    /**
     * Setters allow building a pair in code, not only through Gson.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyNamePair> CREATOR = new Creator<KeyNamePair>() {
        @Override
        public KeyNamePair createFromParcel(Parcel in) {
            return new KeyNamePair(in);
        }

        @Override
        public KeyNamePair[] newArray(int size) {
            return new KeyNamePair[size];
        }
    };
}
