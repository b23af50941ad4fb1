/*
 * Describes an access medium by its type string and a nullable flag for whether a customer PIN is
 * required. Gson fills it from JSON, and it can be passed through a Parcel. Because a Parcel has
 * no direct slot for a nullable Boolean, the flag is packed into one byte whose three values keep
 * null, true and false apart.
 */
package galrofen.de.broker.model.proposal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessMedium implements Parcelable {
	public static final Creator<AccessMedium> CREATOR = new Creator<AccessMedium>() {
		@Override
		public AccessMedium createFromParcel( Parcel in ) {
			return new AccessMedium( in );
		}

		@Override
		public AccessMedium[] newArray( int size ) {
			return new AccessMedium[size];
		}
	};
	@SerializedName("customerPinRequired")
	@Expose
	private Boolean customerPinRequired;
	@SerializedName("type")
	@Expose
	private String type;

	public AccessMedium() {
	}

	protected AccessMedium( Parcel in ) {
		// Decoding: 0 becomes null, 1 becomes true, and any other byte (2 as written here) becomes
		// false.
		byte tmpCustomerPinRequired = in.readByte();
		customerPinRequired = tmpCustomerPinRequired == 0 ?
				null :
				tmpCustomerPinRequired == 1;
		type = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Encoding: null is 0, true is 1 and false is 2. For example, Boolean.FALSE is written as
		// the byte 2 and read back as false.
		dest.writeByte( (byte) ( customerPinRequired == null ?
				0 :
				customerPinRequired ?
						1 :
						2 ) );
		dest.writeString( type );
	}

	public Boolean getCustomerPinRequired() {
		return customerPinRequired;
	}

	/**
	 * Reduces the nullable flag to a primitive; both null and false give false.
	 */
	public boolean isCustomerPinRequired() {
		return Boolean.TRUE.equals( customerPinRequired );
	}

	public void setCustomerPinRequired( Boolean customerPinRequired ) {
		this.customerPinRequired = customerPinRequired;
	}

	public String getType() {
		return type;
	}

	public void setType( String type ) {
		this.type = type;
	}

}
