package channel.result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

/**
 * Builds a block that sends [element] and reports a failure of the send as a [Closed] result.
 */
fun SendChannel<Any?>.sendCatchingBlock(element: Any?): suspend CoroutineScope.() -> ChannelResult<Unit> = {
    val result = runCatching { send(element) }
    ChannelResult<Unit>(if (result.isFailure) Closed(result.exceptionOrNull()) else Unit)
}
