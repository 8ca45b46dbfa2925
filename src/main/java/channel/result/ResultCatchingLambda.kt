package channel.result

import kotlinx.coroutines.CoroutineScope

/**
 * Builds a block that sends [element] and reports a failure of the send as a [Closed] result.
 */
fun SendingChannel.sendCatchingBlock(element: Any?): suspend CoroutineScope.() -> ChannelResult<Unit> = {
    val result = runCatching { send(element) }
    ChannelResult<Unit>(if (result.isFailure) Closed(result.exceptionOrNull()) else Unit)
}
