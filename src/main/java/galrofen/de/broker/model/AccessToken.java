/*
 * Gson model of the token answer; each @Expose field is mapped from the JSON name given in its
 * annotation.
 */
package galrofen.de.broker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the token endpoint. expiresIn arrives as a lifetime in seconds; TokenValidator
 * overwrites it with the absolute expiry in epoch milliseconds.
 */
public class AccessToken {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("expires_in")
    @Expose
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * The only setter, so expiresIn is the one field that changes after parsing; a reader must
     * know which of its two meanings it holds at that point.
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
