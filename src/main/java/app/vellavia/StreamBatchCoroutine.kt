package app.vellavia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Checks up to [BATCH_CONCURRENCY] URLs concurrently.
 * Returns results as they complete via [onResult] for live progress feedback.
 */
private const val BATCH_CONCURRENCY = 5  // max parallel outbound checks
suspend fun CoroutineScope.checkBatch(
    items: List<Pair<Int, String>>,          // (index, url)
    healthChecker: VellaViaChecker,
    onResult: ((index: Int, result: StreamResult) -> Unit)? = null
): ConcurrentHashMap<Int, StreamResult> {
    val semaphore = Semaphore(BATCH_CONCURRENCY)
    val result = ConcurrentHashMap<Int, StreamResult>()

    try {
        val jobs = items.map { (index, url) ->
            async(Dispatchers.IO) {
                // Every coroutine starts at once, but the permit limits actual checks to five at a
                // time.
                semaphore.acquire()
                try {
                    // Bail out early if the scope was cancelled while waiting for a permit
                    ensureActive()
                    val streamResult = healthChecker.checkUrl(url)
                    // Results are keyed by the caller's index, so a duplicate index overwrites the
                    // earlier result.
                    result[index] = streamResult
                    // Runs on IO threads, possibly from several checks at the same time.
                    onResult?.invoke(index, streamResult)
                } finally {
                    semaphore.release()
                }
            }
        }
        jobs.awaitAll()
        // Reached only after every check finished. saveCache merges into the stored results rather
        // than replacing them.
        healthChecker.saveCache(result)
    } catch (e: CancellationException) {
        // Save whatever we have completed so far before rethrowing
        if (result.isNotEmpty()) healthChecker.saveCache(result)
        throw e
    }

    return result
}
