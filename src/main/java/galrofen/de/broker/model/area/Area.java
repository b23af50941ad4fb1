/*
 * Describes one area from the broker's JSON: its links, geometry, name, address, attributes, type,
 * provider and uid. The type is stored as the raw JSON string. AreaUtil turns it into an AreaType
 * on each get and back into a string on each set. Unlike the action models, this class is not
 * Parcelable and only travels through Gson.
 */
package galrofen.de.broker.model.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.KeyNamePair;
import galrofen.de.broker.model.base.LinksSelf;
import galrofen.de.broker.model.utils.AreaUtil;

public class Area {

    @SerializedName("_links")
    @Expose
    private LinksSelf links;
    @SerializedName("geometry")
    @Expose
    private Geometry geometry;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    /**
     * Kept as a string. getAreaType and setAreaType convert it through AreaUtil on every call, so
     * repeated gets convert it again each time.
     */
    @SerializedName("areaType")
    @Expose
    private String areaType;
    /**
     * The JSON key is providerAreaId, while the field and its accessors use providerAreaUid.
     */
    @SerializedName("providerAreaId")
    @Expose
    private String providerAreaUid;
    @SerializedName("provider")
    @Expose
    private KeyNamePair provider;
    @SerializedName("uid")
    @Expose
    private String uid;

    public LinksSelf getLinks() {
        return links;
    }

    public void setLinks(LinksSelf links) {
        this.links = links;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Converts on every call. What comes back for a null or unmatched string depends on AreaUtil.
     */
    public AreaType getAreaType() {
        return AreaUtil.convertStringToArea(areaType);
    }

    public void setAreaType(final AreaType areaType) {
        this.areaType = AreaUtil.convertAreaToString(areaType);
    }

    public KeyNamePair getProvider() {
        return provider;
    }

    public void setProvider(KeyNamePair provider) {
        this.provider = provider;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getProviderAreaUid() {
        return providerAreaUid;
    }

    public void setProviderAreaUid(String providerAreaUid) {
        this.providerAreaUid = providerAreaUid;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

}
