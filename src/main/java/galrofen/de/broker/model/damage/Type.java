/*
 * Gson target holding a single string read from the "bikeDamageType" JSON key, with a plain getter
 * and setter.
 */
package galrofen.de.broker.model.damage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type {

	@SerializedName("bikeDamageType")
	@Expose
	private String bikeDamageType;

	public String getBikeDamageType() {
		return bikeDamageType;
	}

	public void setBikeDamageType(final String bikeDamageType) {
		this.bikeDamageType = bikeDamageType;
	}

}
