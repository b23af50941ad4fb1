/*
 * Two modes, each with its own API and login URL pair; the public getters re-read system
 * properties on every access, so a later property change takes effect.
 */
package galrofen.de.broker.service

enum class ApingMode(endPoint: String, tokenEndPoint: String) {
    Live(
        "https://api-live.example",
        "https://login-live.example"
    ),
    Test(
        "https://api-staging.example",
        "https://login-staging.example"
    );

    /**
     * Constructor values are kept privately so the getters can fall back to them.
     */
    private val givenEndPoint = endPoint
    private val givenTokenEndPoint = tokenEndPoint

    /** The system properties aping.endpoint and aping.token.endpoint, where set, replace the given URLs. */
    val endPoint: String get() = System.getProperty("aping.endpoint") ?: givenEndPoint
    val tokenEndPoint: String get() = System.getProperty("aping.token.endpoint") ?: givenTokenEndPoint
}
