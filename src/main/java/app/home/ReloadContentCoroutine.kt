package app.home

/**
 * Pushes favourites to the cloud. Any Exception is swallowed, so a failed upload never reaches the
 * caller.
 */
suspend fun reloadContentCoroutine(fragment: FavouritesFragment) {
    try {
        fragment.favouritesStore.pushToCloud()
    } catch (unused: Exception) {
        // Failures are ignored.
    }
}
