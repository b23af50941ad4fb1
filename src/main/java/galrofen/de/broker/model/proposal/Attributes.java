/*
 * Holds a name-to-Attribute map handed in from outside and writes it to a parcel entry by entry;
 * reading rebuilds an equal map from the same count and pairs.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of a rental object keyed by name (fuel, seats, doors, licenseplate, ...), as built by
 * AttributesDeserializer. Parcelled as an entry count, then key and attribute per entry.
 */
public class Attributes implements Parcelable {

    /**
     * getAttributes hands out this same map, not a copy, so changes made through it show up here
     * and in later parcels.
     */
    private final HashMap<String, Attribute> attributes;

    public Attributes(HashMap<String, Attribute> attributes) {
        this.attributes = attributes;
    }

    protected Attributes(Parcel in) {
        int size = in.readInt();
        // The count doubles as initial capacity; for two entries such as fuel and seats the loop
        // runs twice, reading a key and then its attribute each time.
        attributes = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            attributes.put(key, (Attribute) in.readParcelable(Attribute.class.getClassLoader()));
        }
    }

    public Map<String, Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributes.size());
        // HashMap iteration order is unspecified, but the reader puts each pair by its key, so the
        // order in the parcel does not matter.
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attributes> CREATOR = new Creator<Attributes>() {
        @Override
        public Attributes createFromParcel(Parcel in) {
            return new Attributes(in);
        }

        @Override
        public Attributes[] newArray(int size) {
            return new Attributes[size];
        }
    };
}
