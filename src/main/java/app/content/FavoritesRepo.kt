package app.content

import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import kotlinx.coroutines.launch

class FavoritesRepo(
    private val prefs: PreferencesStore,
    private val firestoreSync: FirestoreSync,
) {
    /**
     * A profile with no entry counts as not a favorite.
     */
    fun isFavorite(itemId: Int, profileId: String): Boolean =
        prefs.getFavorites()[profileId]?.contains(itemId) == true

    fun toggleFavorite(itemId: Int, profileId: String) {
        val all = prefs.getFavorites().toMutableMap()
        val profileFavs = (all[profileId] ?: emptySet()).toMutableSet()
        if (profileFavs.contains(itemId)) {
            profileFavs.remove(itemId)
        } else {
            profileFavs.add(itemId)
        }
        all[profileId] = profileFavs
        prefs.saveFavorites(all)
    }

    // Set or clear one favourite, then push the favourites to the cloud.
    fun addFavorite(itemId: Int, type: String) { if (!isFavorite(itemId, type)) toggleFavorite(itemId, type); push() }
    fun removeFavorite(itemId: Int, type: String) { if (isFavorite(itemId, type)) toggleFavorite(itemId, type); push() }
    private fun push() { kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { pushToCloud() } }

    fun getFavorites(profileId: String): Set<Int> =
        prefs.getFavorites()[profileId] ?: emptySet()

    suspend fun pullFromCloud() {
        val cloudFavs = firestoreSync.getFavorites(prefs.getActiveProfileId())
        if (cloudFavs.isNotEmpty()) {
            // Replaces the whole local favorites map, for every profile. An empty cloud result
            // keeps local data.
            prefs.saveFavorites(cloudFavs)
        }
    }

    suspend fun pushToCloud() {
        // Pushes the map for all profiles under the active profile's id.
        firestoreSync.saveFavorites(prefs.getActiveProfileId(), prefs.getFavorites())
    }
}
