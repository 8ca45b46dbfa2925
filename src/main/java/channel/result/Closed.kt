package channel.result

/**
 * Failed result state of a closed channel, holding the closing cause if there was one.
 */
class Closed(
    @JvmField val cause: Throwable?
) {
    /**
     * A null cause hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
    override fun hashCode(): Int = cause.hashCode()
    override fun toString(): String = "Closed($cause)"
}
