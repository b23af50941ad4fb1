/*
 * Holds three link targets read by Gson from the "rentalobjects", "availabilities" and "damages"
 * JSON keys, and parcels them for passing between components. Each Href is written with
 * writeValue, which tags it with its type and also allows null. Each is read back with readValue
 * in the same order: rentalobjects, availabilities, damages.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.Href;

public class Links_ implements Parcelable {
	public static final Creator<Links_> CREATOR = new Creator<Links_>() {
		@Override
		public Links_ createFromParcel( Parcel in ) {
			return new Links_( in );
		}

		@Override
		public Links_[] newArray( int size ) {
			return new Links_[size];
		}
	};

	@SerializedName("rentalobjects")
	@Expose
	private Href rentalobjects;

	@SerializedName("availabilities")
	@Expose
	private Href availabilities;

	@SerializedName("damages")
	@Expose
	private Href damages;

	/**
	 * Mirrors writeToParcel, so a new field has to be added at the same position in both places.
	 */
	protected Links_( Parcel in ) {
		this.rentalobjects = (Href) in.readValue( Href.class.getClassLoader() );
		this.availabilities = (Href) in.readValue( Href.class.getClassLoader() );
		this.damages = (Href) in.readValue( Href.class.getClassLoader() );
	}

	public Links_() {
	}

	public Href getRentalobjects() {
		return rentalobjects;
	}

	public void setRentalobjects( final Href rentalobjects ) {
		this.rentalobjects = rentalobjects;
	}

	public Href getAvailabilities() {
		return availabilities;
	}

	public void setAvailabilities( final Href availabilities ) {
		this.availabilities = availabilities;
	}

	public Href getDamages() {
		return damages;
	}

	public void setDamages( final Href damages ) {
		this.damages = damages;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		// Changing this order without changing the constructor would give each field another
		// field's value after a round trip.
		dest.writeValue( this.rentalobjects );
		dest.writeValue( this.availabilities );
		dest.writeValue( this.damages );
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
