package app.content

import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import kotlinx.coroutines.launch

class FavoritesRepo(
    private val prefs: PreferencesStore,
    private val firestoreSync: FirestoreSync,
) {
    /**
     * A type with no entry counts as not a favorite.
     */
    fun isFavorite(itemId: Int, type: String): Boolean =
        prefs.getFavorites()[type]?.contains(itemId) == true

    fun toggleFavorite(itemId: Int, type: String) {
        val all = prefs.getFavorites().toMutableMap()
        val typeFavs = (all[type] ?: emptySet()).toMutableSet()
        if (typeFavs.contains(itemId)) {
            typeFavs.remove(itemId)
        } else {
            typeFavs.add(itemId)
        }
        all[type] = typeFavs
        prefs.saveFavorites(all)
    }

    // Set or clear one favourite, then push the favourites to the cloud.
    fun addFavorite(itemId: Int, type: String) { if (!isFavorite(itemId, type)) toggleFavorite(itemId, type); push() }
    fun removeFavorite(itemId: Int, type: String) { if (isFavorite(itemId, type)) toggleFavorite(itemId, type); push() }
    private fun push() { kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { pushToCloud() } }

    fun getFavorites(type: String): Set<Int> =
        prefs.getFavorites()[type] ?: emptySet()

    suspend fun pullFromCloud() {
        val cloudFavs = firestoreSync.getFavorites(prefs.getActiveProfileId())
        if (cloudFavs.isNotEmpty()) {
            // Replaces the whole local favorites map, for every type. An empty cloud result
            // keeps local data.
            prefs.saveFavorites(cloudFavs)
        }
    }

    suspend fun pushToCloud() {
        // Pushes the map for all types under the active profile's id.
        firestoreSync.saveFavorites(prefs.getActiveProfileId(), prefs.getFavorites())
    }
}
