/*
 * Wraps a Retrofit client for an Xtream-style server. login authenticates and rejects failed,
 * disabled or expired accounts, and only after those checks does it store the credentials, account
 * info and server info. createApi builds one client per base URL and reuses it. requireApi
 * rebuilds the client from the stored credentials and throws until a login has succeeded, so
 * fetchShortEpg must follow a successful login. fetchShortEpg turns raw listing maps into EpgEntry
 * items, using the companion helpers to decode the Base64 text and parse the times.
 */
package app.subtitles

import android.util.Base64

import com.google.gson.GsonBuilder
import com.telnenex.lit_iptv.data.model.EpgEntry
import com.telnenex.lit_iptv.data.model.SeriesInfo
import com.telnenex.lit_iptv.data.model.SeriesInfoDeserializer
import com.telnenex.lit_iptv.data.model.XtreamAuthResponse
import com.telnenex.lit_iptv.data.model.XtreamCredentials
import com.telnenex.lit_iptv.data.remote.XtreamApi

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class XtreamRepository(val okHttpClient: OkHttpClient) {

    /**
     * Registers the custom SeriesInfo deserializer, and every Retrofit client built here shares
     * this Gson instance.
     */
    val gson = GsonBuilder()
        .registerTypeAdapter(SeriesInfo::class.java, SeriesInfoDeserializer())
        .create()

    /**
     * api and cachedBaseUrl together form a one-entry cache keyed by URL.
     */
    var api: XtreamApi? = null
    /**
     * Stays null until a login passes all checks, and requireApi treats null as not logged in.
     */
    var credentials: XtreamCredentials? = null
    var cachedBaseUrl: String? = null
    /** The last login's account and server info. */
    var accountInfo: XtreamAuthResponse.UserInfo? = null
    var serverInfo: Map<String, Any?>? = null

    /**
     * createApi runs before authentication, so even a rejected login replaces the cached client
     * for the new URL.
     */
    suspend fun login(credentials: XtreamCredentials): XtreamAuthResponse {
        val api = createApi(credentials.baseUrl)
        val response = api.authenticate(credentials.username, credentials.password)

        val userInfo = response.userInfo
            ?: throw Exception("Invalid server response. Check the server URL.")

        if (userInfo.auth == 0) {
            throw Exception("Invalid username or password.")
        }

        if (userInfo.status.equals("Disabled", ignoreCase = true)) {
            throw Exception("Account is disabled. Contact your provider.")
        }

        if (userInfo.status.equals("Expired", ignoreCase = true)) {
            throw Exception("Account has expired. Contact your provider.")
        }

        // Stored only after every check passes, so a rejected login leaves the previous session's
        // state in place.
        this.credentials = credentials
        accountInfo = userInfo
        serverInfo = response.serverInfo
        return response
    }

    fun createApi(baseUrl: String): XtreamApi {
        // A second call with the same URL returns the existing client, while a different URL
        // builds and caches a replacement.
        if (api != null && cachedBaseUrl == baseUrl) return api!!
        val newApi = Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(XtreamApi::class.java)
        api = newApi
        cachedBaseUrl = baseUrl
        return newApi
    }

    fun requireApi(): XtreamApi {
        val creds = credentials ?: throw IllegalStateException("Not logged in")
        return createApi(creds.baseUrl)
    }

    /**
     * Gives an empty string rather than null when no login has succeeded.
     */
    fun currentUsername(): String = credentials?.username ?: ""
    fun currentPassword(): String = credentials?.password ?: ""

    /**
     * Fetches the short EPG for a stream and converts its listings to [EpgEntry] items.
     * Listings without a usable start or end time are skipped.
     */
    suspend fun fetchShortEpg(streamId: Int, limit: Int): List<EpgEntry> {
        val api = requireApi()
        val response = api.getShortEpg(
            currentUsername(),
            currentPassword(),
            "get_short_epg",
            streamId,
            limit
        )

        // A missing or non-list epg_listings value yields an empty result instead of an error.
        val listings = response["epg_listings"] as? List<*> ?: return emptyList<EpgEntry>()

        return listings.mapNotNull { item ->
            try {
                @Suppress("UNCHECKED_CAST")
                val listing = item as? Map<String, Any?> ?: return@mapNotNull null
                val rawTitle = listing["title"] as? String ?: ""
                val rawDesc = listing["description"] as? String ?: ""
                val startStr = listing["start"] as? String ?: ""
                val endStr = listing["end"] as? String ?: ""
                // The epg_id value takes precedence over channel_id, and an empty string is used
                // when neither is a string.
                val channelId = listing["epg_id"] as? String ?: listing["channel_id"] as? String ?: ""
                val lang = listing["lang"] as? String

                val title = decodeBase64(rawTitle)
                val desc = decodeBase64(rawDesc)

                val startTimestamp = parseTimestamp(startStr)
                val endTimestamp = parseTimestamp(endStr)

                // A listing is dropped only when both times parse to 0, so a listing with one
                // usable time is kept and the other time stays 0.
                if (startTimestamp == 0L && endTimestamp == 0L) return@mapNotNull null

                EpgEntry(
                    channelId = channelId,
                    title = title.ifEmpty { "No Title" },
                    description = desc.ifEmpty { null },
                    start = startTimestamp,
                    end = endTimestamp,
                    lang = lang
                )
            } catch (_: Exception) {
                // Any exception drops only this listing, and the rest of the list still converts.
                null
            }
        }
    }

    companion object {
        fun decodeBase64(encoded: String): String {
            if (encoded.isBlank()) return ""
            return try {
                String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)
            } catch (_: Exception) {
                // Text that is not valid Base64 is returned unchanged, so plain titles pass
                // through.
                encoded
            }
        }

        fun parseTimestamp(epgTime: String): Long {
            if (epgTime.isBlank()) return 0L

            // Try "yyyy-MM-dd HH:mm:ss" format first (plain start/end from short EPG)
            try {
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                val dt = LocalDateTime.parse(epgTime, formatter)
                // The text is read as UTC, so one minute past the epoch in this format yields 60.
                return dt.atZone(ZoneId.of("UTC")).toEpochSecond()
            } catch (_: Exception) {}

            // Fall back to a raw numeric timestamp
            return try {
                // A plain seconds value is accepted as is.
                epgTime.toLong()
            } catch (_: Exception) {
                // Unparseable input gives 0, which fetchShortEpg treats as a missing time.
                0L
            }
        }
    }
}
