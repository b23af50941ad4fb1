/*
 * Collects the access media of a stop as a list filled by Gson; the list is parcelled with
 * writeList and read back with readList, each element tagged with its class.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Stop implements Parcelable {

    @SerializedName("accessMedia")
    @Expose
    private List<AccessMedium> accessMedia = null;

    public Stop() {
    }

    protected Stop(Parcel in) {
        // Creates a fresh list each time, so accessMedia is never null after unparceling. A null
        // written by writeList reads back as an empty list. Elements are loaded with
        // AccessMedium's class loader.
        in.readList(this.accessMedia = new ArrayList<>(),
                AccessMedium.class.getClassLoader());
    }

    public List<AccessMedium> getAccessMedia() {
        return accessMedia;
    }

    /**
     * Creates stops through the Parcel constructor, so every unparceled stop has a non-null list.
     */
    public static final Parcelable.Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList accepts null and writes each element as a tagged value, which is the form the
        // constructor's readList expects.
        dest.writeList(this.accessMedia);
    }
}
