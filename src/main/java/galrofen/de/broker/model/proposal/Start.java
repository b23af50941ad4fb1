/*
 * Holds the list of access media mapped from the "accessMedia" JSON key, and parcels it as a
 * single list.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Start implements Parcelable {

    @SerializedName("accessMedia")
    @Expose
    private List<AccessMedium> accessMedia = null;

    public Start() {
    }

    protected Start(Parcel in) {
        // A new ArrayList is assigned before readList fills it, so accessMedia is non-null after
        // unparcelling even when nothing was read into it.
        in.readList(this.accessMedia = new ArrayList<>(),
                AccessMedium.class.getClassLoader());
    }

    public List<AccessMedium> getAccessMedia() {
        return accessMedia;
    }

    public void setAccessMedia(List<AccessMedium> accessMedia) {
        this.accessMedia = accessMedia;
    }



    public static final Parcelable.Creator<Start> CREATOR = new Creator<Start>() {
        @Override
        public Start createFromParcel(Parcel source) {
            return new Start(source);
        }

        @Override
        public Start[] newArray(int size) {
            return new Start[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, matched by the single readList in the constructor.
        dest.writeList(this.accessMedia);
    }
}
