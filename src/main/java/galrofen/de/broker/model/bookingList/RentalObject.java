/*
 * Holds one rental object from a booking list. Gson fills the annotated fields from JSON, where
 * each @SerializedName string is the JSON key, for example "_links" goes into links. The
 * Parcelable methods let the same object be passed between Android components. A Parcel is read
 * back by position, so writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order. CREATOR is the entry point Android uses to rebuild instances.
 */
package galrofen.de.broker.model.bookingList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import galrofen.de.broker.model.area.Position;
import galrofen.de.broker.model.base.LinksSelf;

public class RentalObject implements Parcelable {
	/**
	 * Android looks this field up by name to recreate objects. createFromParcel hands off to the
	 * protected Parcel constructor, so the read order is kept in one place.
	 */
	public static final Creator<RentalObject> CREATOR = new Creator<RentalObject>() {
		@Override
		public RentalObject createFromParcel(Parcel parcel) {
			return new RentalObject(parcel);
		}

		@Override
		public RentalObject[] newArray(int i) {
			return new RentalObject[i];
		}
	};

	@SerializedName("_links")
	@Expose
	private LinksSelf links;

	@SerializedName("rentalObjectUid")
	@Expose
	private String rentalObjectUid;

	@SerializedName("providerRentalObjectId")
	@Expose
	private String providerRentalObjectId;

	@SerializedName("model")
	@Expose
	private String model;

	@SerializedName("type")
	@Expose
	private String type;

	@SerializedName("attributes")
	@Expose
	private Attributes attributes;

	@SerializedName("name")
	@Expose
	private String name;

	@SerializedName("currentPosition")
	@Expose
	private Position currentPosition;

	@SerializedName("access")
	@Expose
	private Access access;

	/**
	 * Stays null until Gson or setFuelCards assigns it; only the Parcel constructor always leaves
	 * it non-null.
	 */
	@SerializedName("fuelCards")
	@Expose
	private List<FuelCard> fuelCards = null;

	public RentalObject() {
	}

	public LinksSelf getLinks() {
		return links;
	}

	public void setLinks(final LinksSelf links) {
		this.links = links;
	}

	public String getRentalObjectUid() {
		return rentalObjectUid;
	}

	public void setRentalObjectUid(final String rentalObjectUid) {
		this.rentalObjectUid = rentalObjectUid;
	}

	public String getProviderRentalObjectId() {
		return providerRentalObjectId;
	}

	public void setProviderRentalObjectId(final String providerRentalObjectId) {
		this.providerRentalObjectId = providerRentalObjectId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(final Attributes attributes) {
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public Position getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(final Position currentPosition) {
		this.currentPosition = currentPosition;
	}

	public Access getAccess() {
		return access;
	}

	public void setAccess(final Access access) {
		this.access = access;
	}

	public List<FuelCard> getFuelCards() {
		return fuelCards;
	}

	public void setFuelCards(List<FuelCard> fuelCards) {
		this.fuelCards = fuelCards;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// writeValue puts a type tag in front of each value, so null fields survive the round trip
		// and readValue knows which kind of object follows. Reordering these lines without
		// changing the constructor would shift every later field.
		dest.writeValue(links);
		dest.writeValue(rentalObjectUid);
		dest.writeValue(providerRentalObjectId);
		dest.writeValue(model);
		dest.writeValue(type);
		dest.writeValue(attributes);
		dest.writeValue(name);
		dest.writeValue(currentPosition);
		dest.writeValue(access);
		// The list goes last and uses writeList, matching the readList call at the end of the
		// Parcel constructor.
		dest.writeList(fuelCards);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected RentalObject(Parcel in) {
		this.links = (LinksSelf) in.readValue(LinksSelf.class.getClassLoader());
		this.rentalObjectUid = (String) in.readValue(String.class.getClassLoader());
		this.providerRentalObjectId = (String) in.readValue(String.class.getClassLoader());
		this.model = (String) in.readValue(String.class.getClassLoader());
		this.type = (String) in.readValue(String.class.getClassLoader());
		this.attributes = (Attributes) in.readValue(Attributes.class.getClassLoader());
		this.name = (String) in.readValue(String.class.getClassLoader());
		this.currentPosition = (Position) in.readValue(Position.class.getClassLoader());
		this.access = (Access) in.readValue(Access.class.getClassLoader());
		// readList adds into the list it is given, so a fresh ArrayList is assigned first.
		this.fuelCards = new ArrayList<FuelCard>();
		in.readList(this.fuelCards, FuelCard.class.getClassLoader());
	}

}
