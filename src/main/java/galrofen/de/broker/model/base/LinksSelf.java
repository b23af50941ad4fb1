/*
 * Holds the self link of a resource and is the base for paged link sets such as LinksList. Gson
 * reads it from the self key. Parcel carries it through writeValue and readValue.
 */
package galrofen.de.broker.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinksSelf implements Parcelable {

    @SerializedName("self")
    @Expose
    private Href self;

    protected LinksSelf(Parcel in) {
        // readValue needs the Href class loader to rebuild the Parcelable it finds. Subclasses
        // read their own fields only after this one.
        self = (Href) in.readValue(Href.class.getClassLoader());
    }

    public LinksSelf() {

    }

    public Href getSelf() {
        return self;
    }

    public void setSelf(Href self) {
        this.self = self;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(self);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinksSelf> CREATOR = new Creator<LinksSelf>() {
        @Override
        public LinksSelf createFromParcel(Parcel in) {
            return new LinksSelf(in);
        }

        @Override
        public LinksSelf[] newArray(int size) {
            return new LinksSelf[size];
        }
    };
}
