/*
 * Starts the live, movie and series fetches concurrently and returns once all three have finished;
 * each fetch catches its own errors.
 */
package app.content

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ContentRepository.fetchAllContent() {
    coroutineScope {
        val liveDeferred = async { fetchLiveContent() }
        val moviesDeferred = async { fetchMovieContent() }
        val seriesDeferred = async { fetchSeriesContent() }
        liveDeferred.join()
        moviesDeferred.await()
        seriesDeferred.await()
    }
}
