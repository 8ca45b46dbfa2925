package app.home

import kotlinx.coroutines.CancellationException

internal suspend fun HomeFragment.syncFavourites() {
    // Pushes favourites to the cloud. Any failure but a cancellation is swallowed, so the caller
    // continues.
    try {
        favouritesStore.pushToCloud()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Sync failures are ignored
    }
}
