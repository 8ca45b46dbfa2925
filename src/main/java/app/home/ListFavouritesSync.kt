package app.home

suspend fun syncFavourites(fragment: BaseListFragment) {
    try {
        // Push errors, cancellation included, never reach the caller of syncFavourites.
        fragment.favouritesStore.pushToCloud()
    } catch (e: Exception) {
        // failures are ignored
    }
}
