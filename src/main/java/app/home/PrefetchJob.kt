package app.home

suspend fun prefetch(fragment: BaseListFragment) {
    try {
        // Push errors, cancellation included, never reach the caller of prefetch.
        fragment.favouritesStore.pushToCloud()
    } catch (e: Exception) {
        // failures are ignored
    }
}
