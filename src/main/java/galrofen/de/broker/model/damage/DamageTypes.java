/*
 * Immutable container of damage types grouped under string keys, together with the self links. It
 * is built either directly through the constructor or rebuilt from a Parcel. writeToParcel writes
 * the links, then the entry count, then for each entry its key followed by its typed DamageType
 * list. The Parcel constructor reads that same layout back into a new HashMap.
 */
package galrofen.de.broker.model.damage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galrofen.de.broker.model.base.LinksSelf;

public class DamageTypes implements Parcelable {

	private final LinksSelf links;
	private final Map<String, List<DamageType>> damageTypeMap;

	public DamageTypes( final LinksSelf links, final Map<String, List<DamageType>> damageTypeMap ) {
		this.links = links;
		this.damageTypeMap = damageTypeMap;
	}

	/**
	 * Expects exactly the layout writeToParcel produces. The count read here decides how many key
	 * and list pairs follow, and the HashMap is sized to it up front.
	 */
	protected DamageTypes( final Parcel in ) {
		links = in.readParcelable( LinksSelf.class.getClassLoader() );
		final int size = in.readInt();
		this.damageTypeMap = new HashMap<>( size );
		for ( int i = 0; i < size; i++ ) {
			final String key = in.readString();
			final List<DamageType> values = in.createTypedArrayList( DamageType.CREATOR );
			this.damageTypeMap.put( key, values );
		}
	}

	public static final Creator<DamageTypes> CREATOR = new Creator<DamageTypes>() {
		@Override
		public DamageTypes createFromParcel( final Parcel in ) {
			return new DamageTypes( in );
		}

		@Override
		public DamageTypes[] newArray( final int size ) {
			return new DamageTypes[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeParcelable( this.links, flags );
		// A null map is written as a count of zero, so after a round trip the receiver gets an
		// empty map instead of null.
		if ( this.damageTypeMap == null ) {
			dest.writeInt( 0 );
		} else {
			dest.writeInt( damageTypeMap.size() );
			// The map's iteration order does not matter, because each key is written directly
			// before its own list.
			for ( final Map.Entry<String, List<DamageType>> damageTypeListEntry : this.damageTypeMap.entrySet() ) {
				dest.writeString( damageTypeListEntry.getKey() );
				dest.writeTypedList( damageTypeListEntry.getValue() );
			}
		}
	}

	public LinksSelf getLinks() {
		return links;
	}

	public Map<String, List<DamageType>> getDamageTypeMap() {
		return damageTypeMap;
	}
}
