/*
 * Holds one rentable object as Gson maps it from the JSON keys given in each SerializedName, and
 * carries it between Android components through a Parcel. The Parcel constructor reads fields in
 * exactly the sequence writeToParcel writes them: links, name, type, model, category,
 * providerRentalObjectId, attributes, equipment, access, prices, uid, provider. Adding, removing
 * or reordering a field means changing both methods the same way, or each later read picks up a
 * neighbour's value or fails its cast.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import galrofen.de.broker.model.base.KeyNamePair;

public class RentalObject implements Parcelable {

    /**
     * Filled from the JSON key "_links", not "links", so renaming the field is safe but changing
     * the annotation value is not.
     */
    @SerializedName("_links")
    @Expose
    private Links_ links;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("category")
    @Expose
    private KeyNamePair category;
    @SerializedName("providerRentalObjectId")
    @Expose
    private String providerRentalObjectId;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("equipment")
    @Expose
    private Equipment equipment;
    @SerializedName("access")
    @Expose
    private Access access;

    /**
     * Stays null until Gson or setPrices fills it, so callers of getPrices on a freshly
     * constructed object must expect null.
     */
    @SerializedName("prices")
    @Expose
    private List<Price> prices = null;
    @SerializedName("uid")
    @Expose
    private String uid;
    @SerializedName("provider")
    @Expose
    private KeyNamePair provider;

    public RentalObject() {
    }

    /**
     * Rebuilds an object written by writeToParcel; each nested value is read with its class's
     * loader so Parcel can resolve that type when it rebuilds it.
     */
    protected RentalObject(Parcel in) {
        // Parcel.readValue returns Object, so every read is cast; a mismatch between write and
        // read order shows up here as a ClassCastException or as silently swapped strings.
        this.links = (Links_) in.readValue(Links_.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.type = (String) in.readValue(String.class.getClassLoader());
        this.model = (String) in.readValue(String.class.getClassLoader());
        this.category = (KeyNamePair) in.readValue(KeyNamePair.class
                .getClassLoader());
        this.providerRentalObjectId = (String) in.readValue(String.class
                .getClassLoader());
        this.attributes = (Attributes) in.readValue(Attributes.class
                .getClassLoader());
        this.equipment = (Equipment) in.readValue(Equipment.class
                .getClassLoader());
        this.access = (Access) in.readValue(Access.class.getClassLoader());
        // The list is created and assigned before readList fills it, so after unparcelling prices
        // is a non-null ArrayList even where a plain constructor would leave it null.
        in.readList(this.prices = new ArrayList<Price>(),
                Price.class.getClassLoader());
        this.uid = (String) in.readValue(String.class.getClassLoader());
        this.provider = (KeyNamePair) in.readValue(KeyNamePair.class
                .getClassLoader());
    }

    public Links_ getLinks() {
        return links;
    }

    public void setLinks(Links_ links) {
        this.links = links;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public KeyNamePair getCategory() {
        return category;
    }

    public void setCategory(KeyNamePair category) {
        this.category = category;
    }

    public String getProviderRentalObjectId() {
        return providerRentalObjectId;
    }

    public void setProviderRentalObjectId(String providerRentalObjectId) {
        this.providerRentalObjectId = providerRentalObjectId;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public Access getAccess() {
        return access;
    }

    public void setAccess(Access access) {
        this.access = access;
    }



    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public KeyNamePair getProvider() {
        return provider;
    }

    public void setProvider(KeyNamePair provider) {
        this.provider = provider;
    }



    /**
     * Android looks up this static CREATOR field by name to rebuild parcelled RentalObject
     * instances; createFromParcel just delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RentalObject> CREATOR = new Creator<RentalObject>() {
        @Override
        public RentalObject createFromParcel(Parcel source) {
            return new RentalObject(source);
        }

        @Override
        public RentalObject[] newArray(int size) {
            return new RentalObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors or other special objects are written into the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so nulls and nested Parcelables round-trip;
        // every field type here must be one that writeValue can write.
        dest.writeValue(this.links);
        dest.writeValue(this.name);
        dest.writeValue(this.type);
        dest.writeValue(this.model);
        dest.writeValue(this.category);
        dest.writeValue(this.providerRentalObjectId);
        dest.writeValue(this.attributes);
        dest.writeValue(this.equipment);
        dest.writeValue(this.access);

        // Written with writeList to pair with the readList call in the constructor; switching one
        // side to writeValue would break the read.
        dest.writeList(this.prices);
        dest.writeValue(this.uid);
        dest.writeValue(this.provider);
    }
}
