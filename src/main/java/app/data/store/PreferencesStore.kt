/*
 * Wraps one private SharedPreferences file. It holds account credentials, subscription fields,
 * profiles, per-profile watch history, favorites and recent channels, M3U playlist data and
 * assorted settings, stored as plain values or Gson JSON strings. Per-profile keys are suffixed
 * with the active_profile_id value, read again on each call, so changing that value changes which
 * history, favorites and recent channels the getters and savers touch. Most JSON readers fall back
 * to an empty list or map, or to the default profile, when the key is missing or unparseable.
 * Writes use apply, which updates memory at once and saves to disk asynchronously.
 */
package app.data.store

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telnenex.lit_iptv.data.model.SubscriptionState
import com.telnenex.lit_iptv.data.model.UserProfile
import com.telnenex.lit_iptv.data.model.WatchHistoryEntry
import com.telnenex.lit_iptv.data.model.XtreamCredentials

class PreferencesStore(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("lit_iptv_prefs", Context.MODE_PRIVATE)
    val gson = Gson()

    /**
     * Saving also moves the account to the front of the recent list, so the login history follows
     * the active credentials.
     */
    fun saveCredentials(credentials: XtreamCredentials) {
        prefs.edit().putString("xtream_credentials", gson.toJson(credentials)).apply()
        addRecentCredentials(credentials)
    }

    @SuppressLint("UseKtx")
    fun clearUserData() {
        prefs.edit().apply {
            remove("xtream_credentials")
            remove("recent_credentials")
            remove("last_firebase_uid")
            remove("sub_plan")
            remove("sub_expires")
            remove("sub_plan_id")
            remove("sub_debug")
            remove("profiles")
            remove("active_profile_id")
            remove("opensub_username")
            remove("opensub_password")
            remove("recent_searches")
            remove("m3u_mode")
            remove("m3u_content")
            remove("m3u_content_url")
            remove("last_content_fetch")
            remove("firebase_skipped")
            apply()
        }
        // Clear per-profile data (watch history, favorites, recent channels, custom lists) and M3U playlists
        val keys = prefs.all.keys.toList()
        prefs.edit().apply {
            for (key in keys) {
                if (key.startsWith("watch_history_") ||
                    key.startsWith("favorites_") ||
                    key.startsWith("recent_channels_") ||
                    key.startsWith("custom_lists_") ||
                    key.startsWith("m3u_content_") ||
                    key == "m3u_playlists"
                ) {
                    remove(key)
                }
            }
            apply()
        }
    }

    fun getRecentCredentials(): List<XtreamCredentials> {
        val json = prefs.getString("recent_credentials", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<XtreamCredentials>>() {}.type
            gson.fromJson<List<XtreamCredentials>>(json, type)
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Keeps at most five accounts, newest first, unique by server and username; a re-saved account
     * replaces its old entry, so its password is updated. Example: with A,B,C,D,E stored, saving C
     * gives C,A,B,D,E, and saving a new F gives F,A,B,C,D,E, trimmed to F,A,B,C,D.
     */
    fun addRecentCredentials(credentials: XtreamCredentials) {
        val recent = getRecentCredentials().toMutableList()
        recent.removeAll { it.server == credentials.server && it.username == credentials.username }
        recent.add(0, credentials)
        if (recent.size > 5) recent.subList(5, recent.size).clear()
        prefs.edit().putString("recent_credentials", gson.toJson(recent)).apply()
    }

    val isContentFresh: Boolean
        get() {
            val lastFetch = prefs.getLong("last_content_fetch", 0)
            // Fresh means a fetch time is stored and is under 24 hours (86,400,000 ms) old; for
            // example, 23 hours ago is fresh and 25 hours is not. A missing key reads as 0 and
            // counts as stale.
            return lastFetch > 0 && (System.currentTimeMillis() - lastFetch) < 24L * 60 * 60 * 1000
        }

    /**
     * null removes the fetch time, so isContentFresh reports false until a new time is stored.
     */
    fun setContentFetchTime(time: Long?) {
        if (time != null) {
            prefs.edit().putLong("last_content_fetch", time).apply()
        } else {
            prefs.edit().remove("last_content_fetch").apply()
        }
    }

    // ── Watch History (per profile) ──
    fun getWatchHistory(): List<WatchHistoryEntry> {
        val key = "watch_history_${getActiveProfileId()}"
        val json = prefs.getString(key, null) ?: return emptyList()
        return try {
            // Entries are stored as maps via toMap and fromMap. Gson reads untyped JSON numbers in
            // such maps as Double, so fromMap receives numeric fields in that form.
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val maps: List<Map<String, Any>> = gson.fromJson(json, type)
            maps.map { WatchHistoryEntry.fromMap(it) }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun saveWatchHistory(history: List<WatchHistoryEntry>) {
        val key = "watch_history_${getActiveProfileId()}"
        prefs.edit().putString(key, gson.toJson(history.map { it.toMap() })).apply()
    }

    // ── Favorites (per profile) ──
    fun getFavorites(): Map<String, Set<Int>> {
        val key = "favorites_${getActiveProfileId()}"
        val json = prefs.getString(key, null) ?: return emptyMap()
        return try {
            // saveFavorites accepts any values, so reads succeed only when what was saved
            // serializes to category-to-id-set JSON; otherwise the catch returns an empty map.
            val type = object : TypeToken<Map<String, Set<Int>>>() {}.type
            gson.fromJson<Map<String, Set<Int>>>(json, type)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    fun saveFavorites(favorites: Map<String, Any>) {
        val key = "favorites_${getActiveProfileId()}"
        prefs.edit().putString(key, gson.toJson(favorites)).apply()
    }

    // ── Recent Channels (per profile) ──
    val recentChannels: List<Int> get() {
        val key = "recent_channels_${getActiveProfileId()}"
        val json = prefs.getString(key, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<Int>>() {}.type
            gson.fromJson<List<Int>>(json, type)
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun saveRecentChannels(channels: Collection<Any>) {
        val key = "recent_channels_${getActiveProfileId()}"
        prefs.edit().putString(key, gson.toJson(channels)).apply()
    }

    // ── Subscription State ──
    @get:JvmName("subscriptionStateNow") val subscriptionState get() = getSubscriptionState()

    fun getSubscriptionState(): SubscriptionState {
        return SubscriptionState(
            plan = prefs.getString("sub_plan", "free") ?: "free",
            expiresAt = prefs.getString("sub_expires", null),
            activePlanId = prefs.getString("sub_plan_id", null),
            isDebugOverride = prefs.getBoolean("sub_debug", false),
        )
    }

    fun saveSubscriptionState(state: SubscriptionState) {
        prefs.edit()
            .putString("sub_plan", state.plan)
            .putString("sub_expires", state.expiresAt)
            .putString("sub_plan_id", state.activePlanId)
            .putBoolean("sub_debug", state.isDebugOverride)
            .apply()
    }

    // ── Profiles ──
    val profiles: List<UserProfile>
        get() {
            // A missing or unreadable value yields a single default profile, which is not written
            // back here.
            val json = prefs.getString("profiles", null) ?: return listOf(UserProfile.defaultProfile())
            return try {
                val type = object : TypeToken<List<Map<String, Any?>>>() {}.type
                val maps: List<Map<String, Any?>> = gson.fromJson(json, type)
                maps.map { UserProfile.fromMap(it) }
            } catch (_: Exception) {
                listOf(UserProfile.defaultProfile())
            }
        }

    /**
     * Appends to the list read through profiles, so the first save also persists the default
     * profile when none was stored before.
     */
    fun saveProfile(profile: UserProfile) = saveProfiles(profiles + profile)

    fun saveProfiles(profiles: List<UserProfile>) {
        prefs.edit().putString("profiles", gson.toJson(profiles.map { it.toMap() })).apply()
    }

    /**
     * Until a profile id is stored, per-profile keys use "default", e.g. watch_history_default.
     */
    fun getActiveProfileId(): String =
        prefs.getString("active_profile_id", "default") ?: "default"

    // ── Subtitle Language ──
    fun getSubtitleLanguage(): String =
        prefs.getString("subtitle_language", "en") ?: "en"

    // ── OpenSubtitles Auth ──
    fun getOpensubUsername(): String? =
        prefs.getString("opensub_username", null)

    // ── Default Quality ──
    fun getDefaultQuality(): String =
        prefs.getString("default_quality", "Auto") ?: "Auto"

    // ── M3U Playlists (multiple) ──
    fun getM3uPlaylists(): List<MutableMap<String, Any?>> {
        val json = prefs.getString("m3u_playlists", null) ?: return emptyList()
        return try {
            // Entries are parsed as mutable maps, so they can be edited and passed back to
            // saveM3uPlaylists.
            val type = object : TypeToken<List<MutableMap<String, Any?>>>() {}.type
            gson.fromJson<List<MutableMap<String, Any?>>>(json, type)
        } catch (_: Exception) { emptyList() }
    }

    fun saveM3uPlaylists(playlists: List<Any>) {
        prefs.edit().putString("m3u_playlists", gson.toJson(playlists)).apply()
    }

    // ── IPTV Mode (Xtream default, M3U alternative) ──
    fun isM3uMode(): Boolean = prefs.getBoolean("m3u_mode", false)
    fun setM3uMode(enabled: Boolean) { prefs.edit().putBoolean("m3u_mode", enabled).apply() }

    // ── M3U Content (cached) ──
    fun getCredentials(): XtreamCredentials? =
        prefs.getString("xtream_credentials", null)?.let { gson.fromJson(it, XtreamCredentials::class.java) }

    fun isEpgDisabled(): Boolean = prefs.getBoolean("epg_disabled", false)

    fun saveOpensubAuth(token: String, username: String, user: String, pass: String) {
        prefs.edit().putString("opensub_token", token).putString("opensub_username", user).putString("opensub_password", pass).apply()
    }

    fun clearOpensubAuth() {
        prefs.edit().remove("opensub_token").remove("opensub_username").remove("opensub_password").apply()
    }

    // Categories found in the M3U playlists, each tagged with its playlist's id.
    fun getM3uCategories(): List<Map<String, Any?>> = getString("m3u_categories")?.let {
        gson.fromJson<List<Map<String, Any?>>>(it, object : TypeToken<List<Map<String, Any?>>>() {}.type)
    } ?: emptyList()

    fun saveM3uCategories(categories: List<Map<String, Any?>>) = putString("m3u_categories", gson.toJson(categories))

    fun getString(key: String): String? = prefs.getString(key, null)
    /**
     * A null value removes the key, as SharedPreferences.Editor.putString treats null as a
     * removal.
     */
    fun putString(key: String, value: String?) { prefs.edit().putString(key, value).apply() }

    /**
     * The content is stored together with the URL it came from. A null content removes m3u_content
     * but still writes the URL.
     */
    fun saveM3uContent(content: String?, url: String) {
        prefs.edit()
            .putString("m3u_content", content)
            .putString("m3u_content_url", url)
            .apply()
    }
}
