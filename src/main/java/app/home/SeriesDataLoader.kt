package app.home

/**
 * Catalog failures propagate to the caller; only the two cloud pulls are swallowed.
 */
suspend fun SeriesListFragment.loadSeriesData() {
    catalog.clearCache()
    catalog.loadContent(forceRefresh = true)
    // Re-pull user data; a failed pull does not fail the refresh
    try {
        favouritesStore.pullFromCloud()
    } catch (e: Exception) {
    }
    try {
        customLists.pullFromCloud()
    } catch (e: Exception) {
    }
}
