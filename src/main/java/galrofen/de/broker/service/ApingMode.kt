package galrofen.de.broker.service

/**
 * Each mode pairs an API base URL with its token endpoint.
 */
enum class ApingMode(val endPoint: String, val tokenEndPoint: String) {
    Live(
        "https://api-live.example",
        "https://login-live.example"
    ),
    Test(
        "https://api-staging.example",
        "https://login-staging.example"
    )
}
