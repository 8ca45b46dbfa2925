package app.firestore

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.telnenex.lit_iptv.data.model.SubscriptionState
import com.telnenex.lit_iptv.data.model.UserProfile
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import kotlinx.coroutines.tasks.await

/**
 * Reads and writes user-specific data from Firestore for authenticated users.
 * All functions read from users/{uid}/ as the source of truth.
 */
object FirestoreSync {
    fun getUserDocument(): DocumentReference? {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return null
        return FirebaseFirestore.getInstance()
            .collection("users")
            .document(uid)
    }

    /**
     * Read OpenSubtitles credentials from users/{uid}/openSubtitles/
     * Returns pair(username, password) or null.
     */
    suspend fun getOpenSubtitlesCredentials(): Pair<String, String>? {
        val doc = getUserDocument() ?: return null
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val creds = snap.get("openSubtitles") as? Map<String, Any>
            val username = creds?.get("username") as? String
            val password = creds?.get("password") as? String
            if (username != null && password != null) Pair(username, password) else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Save OpenSubtitles credentials to users/{uid}/openSubtitles/
     */
    suspend fun saveOpenSubtitlesCredentials(username: String, password: String) {
        val doc = getUserDocument() ?: return
        try {
            doc.set(
                mapOf("openSubtitles" to mapOf("username" to username, "password" to password)),
                SetOptions.merge()
            ).await()
        } catch (e: Exception) {
            // Firestore write failure is silent
        }
    }

    /**
     * Read profiles from users/{uid}/profiles
     * Returns empty list if none exist.
     */
    suspend fun getProfiles(): List<UserProfile> {
        val doc = getUserDocument() ?: return emptyList()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val profiles = snap.get("profiles") as? List<Map<String, Any>>
            profiles?.map { UserProfile.fromMap(it) } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Save profiles to users/{uid}/profiles
     * Initializes array on first create, updates array on later creates.
     */
    suspend fun saveProfiles(profiles: ArrayList<UserProfile>) {
        val doc = getUserDocument() ?: return
        try {
            val profileMaps = profiles.map { it.toMap() }
            doc.update("profiles", profileMaps).await()
        } catch (e: Exception) {
            // Update failed, try set+merge (first time)
            try {
                val profileMaps = profiles.map { it.toMap() }
                doc.set(
                    mapOf("profiles" to profileMaps),
                    SetOptions.merge()
                ).await()
            } catch (_: Exception) {}
        }
    }

    /**
     * Read subscription from users/{uid}/subscription
     * Returns null if doesn't exist.
     */
    suspend fun getSubscription(): SubscriptionState? {
        val doc = getUserDocument() ?: return null
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val sub = snap.get("subscription") as? Map<String, Any> ?: return null
            val plan = sub["plan"] as? String ?: "free"
            val expiresAt = sub["expiresAt"] as? String
            val activePlanId = sub["activePlanId"] as? String
            if (plan == "free" && activePlanId == null) null else SubscriptionState(plan, expiresAt, activePlanId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Save subscription to users/{uid}/subscription
     */
    suspend fun saveSubscription(sub: SubscriptionState) {
        val doc = getUserDocument() ?: return
        try {
            doc.set(
                mapOf("subscription" to mapOf("plan" to sub.plan, "expiresAt" to sub.expiresAt, "activePlanId" to sub.activePlanId)),
                SetOptions.merge()
            ).await()
        } catch (e: Exception) {}
    }

    /**
     * Read M3U playlists from users/{uid}/m3uPlaylists
     */
    suspend fun getM3uPlaylists(): List<Map<String, Any>> {
        val doc = getUserDocument() ?: return emptyList()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val playlists = snap.get("m3uPlaylists") as? List<Map<String, Any>>
            playlists ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Save M3U playlists to users/{uid}/m3uPlaylists
     */
    fun saveM3uPlaylists(playlists: List<Map<String, Any?>>) {
        val doc = getUserDocument() ?: return
        doc.set(
            mapOf("m3uPlaylists" to playlists),
            SetOptions.merge()
        )
    }

    /**
     * Read a profile's favorites from users/{uid}/profileData/{profileId}/favorites
     */
    suspend fun getFavorites(profileId: String): Map<String, Set<Int>> {
        val doc = getUserDocument() ?: return emptyMap()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val favorites = snap.get("profileData.$profileId.favorites") as? Map<String, Any>
            favorites?.mapValues { (_, value) ->
                @Suppress("UNCHECKED_CAST")
                (value as Iterable<Number>).map { it.toInt() }.toSet()
            } ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Save a profile's favorites to users/{uid}/profileData/{profileId}/favorites
     * Initializes field on first use, otherwise updates existing field.
     */
    suspend fun saveFavorites(profileId: String, favorites: Map<String, Set<Int>>) {
        val doc = getUserDocument() ?: return
        // Firestore stores arrays, not sets
        val favoriteLists = favorites.mapValues { it.value.toList() }
        try {
            doc.update("profileData.$profileId.favorites", favoriteLists).await()
        } catch (e: Exception) {
            // Update failed, try set+merge (first time)
            try {
                doc.set(
                    mapOf("profileData" to mapOf(profileId to mapOf("favorites" to favoriteLists))),
                    SetOptions.merge()
                ).await()
            } catch (_: Exception) {}
        }
    }

    /**
     * Read a profile's custom lists from users/{uid}/profileData/{profileId}/customLists
     */
    suspend fun getCustomLists(profileId: String): List<Map<String, Any>> {
        val doc = getUserDocument() ?: return emptyList()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val lists = snap.get("profileData.$profileId.customLists") as? List<Map<String, Any>>
            lists ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Save a profile's custom lists to users/{uid}/profileData/{profileId}/customLists
     * Initializes field on first use, otherwise updates existing field.
     */
    suspend fun saveCustomLists(profileId: String, lists: List<Map<String, Any?>>) {
        val doc = getUserDocument() ?: return
        try {
            doc.update("profileData.$profileId.customLists", lists).await()
        } catch (e: Exception) {
            // Update failed, try set+merge (first time)
            try {
                doc.set(
                    mapOf("profileData" to mapOf(profileId to mapOf("customLists" to lists))),
                    SetOptions.merge()
                ).await()
            } catch (e2: Exception) {
                Log.w("FirestoreSync", "saveCustomLists failed: ${e2.message}")
            }
        }
    }

    /**
     * Read a profile's watch history from users/{uid}/profileData/{profileId}/watchHistory
     */
    suspend fun getWatchHistory(profileId: String): List<WatchHistoryEntry> {
        val doc = getUserDocument() ?: return emptyList()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val history = snap.get("profileData.$profileId.watchHistory") as? List<Map<String, Any>>
            history?.map { WatchHistoryEntry.fromMap(it) } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Save a profile's watch history to users/{uid}/profileData/{profileId}/watchHistory
     * Initializes field on first use, otherwise updates existing field.
     */
    suspend fun saveWatchHistory(profileId: String, history: List<WatchHistoryEntry>) {
        val doc = getUserDocument() ?: return
        try {
            val historyMaps = history.map { it.toMap() }
            doc.update("profileData.$profileId.watchHistory", historyMaps).await()
        } catch (e: Exception) {
            // Update failed, try set+merge (first time)
            try {
                val historyMaps = history.map { it.toMap() }
                doc.set(
                    mapOf("profileData" to mapOf(profileId to mapOf("watchHistory" to historyMaps))),
                    SetOptions.merge()
                ).await()
            } catch (_: Exception) {}
        }
    }

    /**
     * Read Xtream Codes credentials from users/{uid}/xtreamCredentials
     * Returns list of xtream credentials.
     */
    suspend fun getXtreamCredentials(): List<XtreamCredentials> {
        val doc = getUserDocument() ?: return emptyList()
        return try {
            val snap = doc.get().await()
            @Suppress("UNCHECKED_CAST")
            val credentialsMaps = snap.get("xtreamCredentials") as? List<Map<String, Any>>
            credentialsMaps?.map { XtreamCredentials.fromMap(it) } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Save Xtream Codes credentials to users/{uid}/xtreamCredentials
     * Adds new credential to the list (or updates if exists).
     */
    suspend fun saveXtreamCredentials(credentials: XtreamCredentials) {
        val doc = getUserDocument() ?: return
        // Stays null when the read fails, so the stored list is then left as it is.
        var maps: List<Map<String, Any>>? = null
        try {
            // First, read existing list; a failed read throws here instead of reading as empty
            @Suppress("UNCHECKED_CAST")
            val existing = (doc.get().await().get("xtreamCredentials") as? List<Map<String, Any>>)
                ?.map { XtreamCredentials.fromMap(it) } ?: emptyList()
            val updated = existing.filter {
                it.server != credentials.server || it.username != credentials.username
            }.toMutableList()
            updated.add(0, credentials) // Add new at top

            // Try update first
            maps = updated.map { it.toMap() }
            doc.update("xtreamCredentials", maps).await()
        } catch (e: Exception) {
            // Update failed, try set+merge (first time) with the same list
            try {
                doc.set(
                    mapOf("xtreamCredentials" to (maps ?: return)),
                    SetOptions.merge()
                ).await()
            } catch (_: Exception) {}
        }
    }

    /**
     * Read M3U URL from users/{uid}/m3uUrl
     */
    suspend fun getM3uUrl(): String? {
        val doc = getUserDocument() ?: return null
        return try {
            val snap = doc.get().await()
            snap.getString("m3uUrl")
        } catch (e: Exception) {
            null
        }
    }
}
