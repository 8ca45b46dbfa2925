package channel.result

import kotlinx.coroutines.channels.SendChannel

/** The name sendCatchingBlock uses for the coroutines library's SendChannel. */
typealias SendingChannel = SendChannel<Any?>
