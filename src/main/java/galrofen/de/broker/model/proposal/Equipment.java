/*
 * Immutable holder of a string-keyed map of equipment entries plus one combined string of all
 * equipment, passed between components through a Parcel. It has no Gson annotations and is built
 * only through its constructor or from a Parcel.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Equipment implements Parcelable {

	private final HashMap<String, String> equipments;
	private final String allEquimentsString;

	public Equipment( final HashMap<String, String> equipments, final String allEquimentsString ) {
		this.equipments = equipments;
		this.allEquimentsString = allEquimentsString;
	}

	public HashMap<String, String> getEquipments() {
		return equipments;
	}

	public String getAllEquimentsString() {
		return allEquimentsString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		// The HashMap goes through Java serialization, which works because HashMap and String are
		// both Serializable. The Parcel constructor reads it back from the same first position.
		dest.writeSerializable( this.equipments );
		dest.writeString( this.allEquimentsString );
	}

	protected Equipment( final Parcel in ) {
		// readSerializable returns a Serializable, so the result is cast back to the map type
		// without a compile-time check.
		this.equipments = (HashMap<String, String>) in.readSerializable();
		this.allEquimentsString = in.readString();
	}

	public static final Creator<Equipment> CREATOR = new Creator<Equipment>() {
		@Override
		public Equipment createFromParcel( final Parcel source ) {
			return new Equipment( source );
		}

		@Override
		public Equipment[] newArray( final int size ) {
			return new Equipment[size];
		}
	};

}
