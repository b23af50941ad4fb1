/*
 * Reference to an area with its uid, its links and its area type, filled by Gson and passable
 * through a Parcel. The area type is kept as the raw JSON string, so Gson and the Parcel only ever
 * handle a string. getAreaType and setAreaType convert to and from AreaType through AreaUtil on
 * each call.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.area.AreaType;
import galrofen.de.broker.model.utils.AreaUtil;

public class Area implements Parcelable {

	@SerializedName("uid")
	@Expose
	private String uid;

	@SerializedName("_links")
	@Expose
	private Links links;

	@SerializedName("areaType")
	@Expose
	private String areaType;

	public String getUid() {
		return uid;
	}

	public void setUid( final String uid ) {
		this.uid = uid;
	}

	public Links getLinks() {
		return links;
	}

	public void setLinks( final Links links ) {
		this.links = links;
	}

	/**
	 * Converts on every call with nothing cached, so a change to the stored string shows up right
	 * away.
	 */
	public AreaType getAreaType() {
		return AreaUtil.convertStringToArea( this.areaType );
	}

	public void setAreaType( final AreaType areaType ) {
		this.areaType = AreaUtil.convertAreaToString( areaType );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeString( this.uid );
		dest.writeParcelable( this.links, flags );
		// The stored string is parceled as is, not the converted AreaType. The Parcel constructor
		// reads it back from the same third position.
		dest.writeString( this.areaType );
	}

	public Area() {
	}

	protected Area( final Parcel in ) {
		this.uid = in.readString();
		this.links = in.readParcelable( Links.class.getClassLoader() );
		this.areaType = in.readString();
	}

	public static final Creator<Area> CREATOR = new Creator<Area>() {
		@Override
		public Area createFromParcel( final Parcel source ) {
			return new Area( source );
		}

		@Override
		public Area[] newArray( final int size ) {
			return new Area[size];
		}
	};
}
