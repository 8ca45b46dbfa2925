package app.home

internal suspend fun HomeFragment.refreshSections() {
    // Pushes favourites to the cloud. Any exception is swallowed, so the caller continues.
    try {
        favouritesStore.pushToCloud()
    } catch (e: Exception) {
        // Sync failures are ignored
    }
}
