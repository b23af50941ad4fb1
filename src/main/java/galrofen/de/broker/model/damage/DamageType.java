/*
 * Immutable pair of a damage type's value and description that can be passed through a Parcel. Two
 * instances are equal when both strings match, with null counting as equal to null. hashCode is
 * built from the same two strings, so instances behave consistently as map keys or set members.
 */
package galrofen.de.broker.model.damage;

import android.os.Parcel;
import android.os.Parcelable;

public class DamageType implements Parcelable {

	private final String value;
	private final String description;

	public DamageType( final String value, final String description ) {
		this.value = value;
		this.description = description;
	}

	/**
	 * Reads the strings in the order writeToParcel wrote them: value first, then description.
	 */
	protected DamageType( Parcel in ) {
		this.value = in.readString();
		this.description = in.readString();
	}

	public static final Creator<DamageType> CREATOR = new Creator<DamageType>() {
		@Override
		public DamageType createFromParcel( Parcel in ) {
			return new DamageType( in );
		}

		@Override
		public DamageType[] newArray( int size ) {
			return new DamageType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {

		dest.writeString( value );
		dest.writeString( description );

	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals( final Object o ) {
		if ( this == o )
			return true;
		if ( o == null || getClass() != o.getClass() )
			return false;

		final DamageType that = (DamageType) o;

		// Each field is compared in a null-safe way. Two nulls count as a match, while null
		// against a string does not.
		if ( ( value != null ? !value.equals( that.value ) : that.value != null ) || ( description != null ? !description.equals( that.description ) : that.description != null ) )
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from 31 and mixes in both fields. With both fields null, the first step gives 31
		// and the second gives 31 * 31 = 961.
		int result = 31 + ( value != null ? value.hashCode() : 0 );
		result = 31 * result + ( description != null ?
				description.hashCode() :
				0 );
		return result;
	}
}
