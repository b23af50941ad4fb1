/*
 * Describes one damage category as bound from JSON by Jackson and passed between Android
 * components as a Parcelable. Named keys map to string fields, while any other key goes through
 * the any-setter into additionalProperties, which the any-getter writes back out. Two derived
 * checks, requiresPicture and isMostCategory, test categoryID against fixed ID lists. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageCategory implements Parcelable {

    /**
     * Category IDs for which requiresPicture answers true; matching is exact string equality on
     * categoryID.
     */
    @JsonIgnore
    private static final List<String> pictureIds = Arrays
            .asList("2309", "2310", "2312", "2314", "2316", "2318", "2323", "2329", "2330");

    /**
     * Category IDs for which isMostCategory answers true; 2309, 2310 and 2314 appear in both
     * lists.
     */
    @JsonIgnore
    private static final List<String> mostIds = Arrays
            .asList("2309", "2310", "2314", "2332", "2334");

    @JsonProperty("categoryID")
    private String categoryID;

    @JsonProperty("title")
    private String title;

    @JsonProperty("isCritical")
    private String isCritical;

    @JsonProperty("isDescriptionRequired")
    private String isDescriptionRequired;

    @JsonProperty("area")
    private String area;

    @JsonProperty("isDamageListEntryRequired")
    private String isDamageListEntryRequired;

    /**
     * Catch-all for keys without a named field, with values held as strings.
     */
    @JsonIgnore
    private Map<String, String> additionalProperties = new HashMap<>();

    public DamageCategory() {
    }

    /**
     * Rebuilds an instance in the order writeToParcel used: six strings, then the map size, then
     * that many key/value pairs; for a map {"a":"b"} the stream after the strings is 1, "a", "b".
     */
    protected DamageCategory(Parcel in) {
        categoryID = in.readString();
        title = in.readString();
        isCritical = in.readString();
        isDescriptionRequired = in.readString();
        area = in.readString();
        isDamageListEntryRequired = in.readString();
        int size = in.readInt();
        additionalProperties = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Key is read before value, matching the write order; a size of 0 leaves the map
            // empty.
            additionalProperties.put(in.readString(), in.readString());
        }
    }

    @JsonProperty("categoryID")
    public String getCategoryID() {
        return categoryID;
    }

    @JsonProperty("categoryID")
    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    @JsonProperty("title")
    public String getTitle() {
        // Removes every occurrence of "App: " from the stored title, so "App: Scratch" reads as
        // "Scratch"; the field keeps the raw value, which is what writeToParcel sends. Requires
        // title to be non-null.
        return title.replace("App: ","");
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("isCritical")
    public boolean isCritical() {
        // True only when the stored flag is exactly "J"; any other value, including "j", gives
        // false. Requires the flag to have been set.
        return isCritical.equals("J");
    }

    @JsonProperty("isCritical")
    public void setIsCritical(String isCritical) {
        this.isCritical = isCritical;
    }

    @JsonProperty("isDescriptionRequired")
    public String getIsDescriptionRequired() {
        return isDescriptionRequired;
    }

    @JsonProperty("isDescriptionRequired")
    public void setIsDescriptionRequired(String isDescriptionRequired) {
        this.isDescriptionRequired = isDescriptionRequired;
    }

    @JsonProperty("area")
    public String getArea() {
        return area;
    }

    @JsonProperty("area")
    public void setArea(String area) {
        this.area = area;
    }

    @JsonProperty("isDamageListEntryRequired")
    public String getIsDamageListEntryRequired() {
        return isDamageListEntryRequired;
    }

    @JsonProperty("isDamageListEntryRequired")
    public void setIsDamageListEntryRequired(String isDamageListEntryRequired) {
        this.isDamageListEntryRequired = isDamageListEntryRequired;
    }

    /**
     * Returns the live map, so changes by callers alter this instance and what Jackson writes out.
     */
    @JsonAnyGetter
    public Map<String, String> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, String value) {
        this.additionalProperties.put(name, value);
    }

    @JsonIgnore
    public boolean requiresPicture() {
        // False when categoryID is null or not in pictureIds; for example "2312" gives true, while
        // "2332" gives false.
        return pictureIds.contains(categoryID);
    }

    @JsonIgnore
    public boolean isMostCategory() {
        // For example "2332" gives true here, although requiresPicture gives false for it.
        return mostIds.contains(categoryID);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(categoryID);
        parcel.writeString(title);
        parcel.writeString(isCritical);
        parcel.writeString(isDescriptionRequired);
        parcel.writeString(area);
        parcel.writeString(isDamageListEntryRequired);
        // Size goes first so the reader knows how many pairs follow; pairs come out in HashMap
        // iteration order, which the reader does not depend on.
        parcel.writeInt(additionalProperties.size());
        for( Map.Entry<String, String> entry: additionalProperties.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Entry point Android uses to recreate instances, delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<DamageCategory> CREATOR = new Parcelable.Creator<DamageCategory>() {
        @Override
        public DamageCategory createFromParcel(Parcel source) {
            return new DamageCategory(source);
        }

        @Override
        public DamageCategory[] newArray(int size) {
            return new DamageCategory[size];
        }
    };
}
