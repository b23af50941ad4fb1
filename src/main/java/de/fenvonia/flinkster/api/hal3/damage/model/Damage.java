/*
 * Jackson fills it from the title, description and images keys, ignoring all others, and it
 * travels between components as a Parcelable. The Parcel constructor reads the fields back in the
 * order writeToParcel writes them.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One known damage of a vehicle: title, description and the paths or URLs of its photos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Damage implements Parcelable {

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("images")
    private List<String> images = new ArrayList<>();

    public Damage() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    protected Damage(Parcel in) {
        title = in.readString();
        description = in.readString();
        // createStringArrayList returns null when a null list was written, so images can be null
        // after a trip through a Parcel.
        images = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Damage> CREATOR = new Parcelable.Creator<Damage>() {
        @Override
        public Damage createFromParcel(Parcel in) {
            return new Damage(in);
        }

        @Override
        public Damage[] newArray(int size) {
            return new Damage[size];
        }
    };
}
