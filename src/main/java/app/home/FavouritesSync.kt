/*
 * Pushes the fragment's favourites store to the cloud, ignoring any exception.
 */
package app.home

suspend fun FavouritesFragment.syncFavourites() {
    try { favouritesStore.pushToCloud() } catch (_: Exception) {}
}
