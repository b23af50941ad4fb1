/*
 * Holds two link targets read by Gson from the "areas" and "rentalObjectAvailabilityInfos" JSON
 * keys, and parcels them for passing between components. Both are written with writeValue and read
 * with readValue, so either may be null. The order, areas first and rentalObjectAvailabilityInfos
 * second, must match in writeToParcel and the Parcel constructor.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.Href;

public class Links implements Parcelable {
	public static final Creator<Links> CREATOR = new Creator<Links>() {
		@Override
		public Links createFromParcel( Parcel in ) {
			return new Links( in );
		}

		@Override
		public Links[] newArray( int size ) {
			return new Links[size];
		}
	};

	@SerializedName("areas")
	@Expose
	private Href areas;

	@SerializedName("rentalObjectAvailabilityInfos")
	@Expose
	private Href rentalObjectAvailabilityInfos;

	/**
	 * The casts are needed because readValue returns Object. The Href class loader lets the Parcel
	 * rebuild the stored type.
	 */
	protected Links( Parcel in ) {
		this.areas = (Href) in.readValue( Href.class.getClassLoader() );
		this.rentalObjectAvailabilityInfos = (Href) in.readValue( Href.class.getClassLoader() );
	}

	public Links() {
	}

	public Href getAreas() {
		return areas;
	}

	public void setAreas( final Href areas ) {
		this.areas = areas;
	}

	public Href getRentalObjectAvailabilityInfos() {
		return rentalObjectAvailabilityInfos;
	}

	public void setRentalObjectAvailabilityInfos( final Href rentalObjectAvailabilityInfos ) {
		this.rentalObjectAvailabilityInfos = rentalObjectAvailabilityInfos;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		// Must stay in the same order as the reads in the Parcel constructor.
		dest.writeValue( this.areas );
		dest.writeValue( this.rentalObjectAvailabilityInfos );
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
