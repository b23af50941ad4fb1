/*
 * Pairs a start entry with a stop entry, filled by Gson from the "start" and "stop" JSON keys and
 * passable through a Parcel. Both parts are written with writeParcelable and read back with
 * readParcelable using their own class loaders. writeToParcel and the Parcel constructor must
 * therefore both keep start before stop.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Access implements Parcelable {
	public static final Creator<Access> CREATOR = new Creator<Access>() {
		@Override
		public Access createFromParcel( Parcel in ) {
			return new Access( in );
		}

		@Override
		public Access[] newArray( int size ) {
			return new Access[size];
		}
	};
	@SerializedName("start")
	@Expose
	private Start start;
	@SerializedName("stop")
	@Expose
	private Stop stop;

	public Access() {
	}

	/**
	 * Mirrors writeToParcel: start first, then stop.
	 */
	protected Access( Parcel in ) {
		start = in.readParcelable( Start.class.getClassLoader() );
		stop = in.readParcelable( Stop.class.getClassLoader() );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeParcelable( start, flags );
		dest.writeParcelable( stop, flags );
	}

	public Start getStart() {
		return start;
	}

	public void setStart( Start start ) {
		this.start = start;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop( Stop stop ) {
		this.stop = stop;
	}

}
