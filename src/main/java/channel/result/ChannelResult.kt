package channel.result

/**
 * Outcome of a channel operation: either a plain value or a [Closed] state.
 */
class ChannelResult<T>(@JvmField val holder: Any?) {
    override fun equals(other: Any?): Boolean = other is ChannelResult<*> && holder == other.holder
    override fun hashCode(): Int = holder?.hashCode() ?: 0
    /**
     * Any holder other than Closed, including null and Unit, prints as Value(...).
     */
    override fun toString(): String = if (holder is Closed) holder.toString() else "Value($holder)"
}
