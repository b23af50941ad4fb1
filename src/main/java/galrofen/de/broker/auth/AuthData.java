/*
 * Immutable value object that carries every field of a token request. All values are set once in
 * the constructor and read through getters. Nothing is checked, so any of them may be null.
 */
package galrofen.de.broker.auth;

/**
 * Credentials for the token endpoint: one grant (password or client_credentials) with its client
 * and user, plus the scope that tells the server what the username holds.
 */
public class AuthData {

    /**
     * The description is sent as the token request's scope field.
     */
    public enum Scope {
        /**
         * EMPTY sends an empty scope string rather than leaving the field out.
         */
        EMPTY(""),
        MEMBERSHIP_NUMBER("membership_number"),
        MEMBERSHIP_CARD("membership_card");

        private final String description;

        Scope(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Raw grant type string, e.g. "password" or "client_credentials"; the constructor does not
     * check it against the other fields.
     */
    private final String grantType;
    private final String clientId;
    private final String clientSecret;
    private final String username;
    private final String password;
    private final Scope scope;

    public AuthData(String grantType, String clientId, String clientSecret, String username,
            String password, Scope scope) {
        this.grantType = grantType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.username = username;
        this.password = password;
        this.scope = scope;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Scope getScope() {
        return scope;
    }
}
