package app.vellavia

/** The outcome of one stream check; the health cache keeps one per streamId. */
data class StreamResult(val status: HealthStatus, val checkedAt: Long, val httpCode: Int)

/** Ordinals 1-4 pick the health bar colour (ContentGridAdapter, MixedContentAdapter). */
enum class HealthStatus { Unknown, Alive, Dead, Timeout, AuthError }
