/*
 * Wraps the OpenSubtitles REST calls. login stores a bearer token, and search and downloadSubtitle
 * first call ensureLogin, which logs in through credentialsProvider only when no token is held.
 * Each request is built by request, sent by call on the IO dispatcher and read by parse, which
 * turns a non-2xx reply into an exception. token and username are shared state: login sets both
 * and logout clears both.
 */
package app.subtitles

import app.data.store.PreferencesStore

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Client for the OpenSubtitles REST API v1. baseUrl is read from the "opensub_base_url" setting,
 * so tests can point it at a local server.
 */
class OpenSubtitlesClient(
    val okHttpClient: OkHttpClient,
    val credentialsProvider: suspend () -> Pair<String, String>?,
) : KoinComponent {

    @JvmField val prefs: PreferencesStore = get()
    /**
     * baseUrl is read once, when the client is built, so a later change to the setting reaches
     * only a new client or a direct write to this var.
     */
    @JvmField var baseUrl: String = prefs.prefs.getString("opensub_base_url", DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
    @JvmField var token: String? = null
    var username: String? = null
    val gson = Gson()

    /** Returns false when the server rejects the credentials (401); other failures throw. */
    suspend fun login(username: String, password: String): Boolean {
        val body = gson.toJson(mapOf("username" to username, "password" to password))
        // The status code is checked before parse, so a 401 returns false instead of throwing; any
        // other non-2xx reply throws from parse.
        val (code, text) = call(request("$baseUrl/login".toHttpUrl()).post(body.toRequestBody(JSON)).build())
        if (code == 401) return false
        // A 2xx reply without a string token also returns false, and token and username are then
        // left as they were.
        token = parse(code, text).str("token").ifEmpty { return false }
        this.username = username
        return true
    }

    fun logout() {
        token = null
        username = null
    }

    suspend fun search(query: String, language: String, imdbId: String?, season: Int?, episode: Int?): List<SubtitleResult> {
        ensureLogin()
        // Optional filters are added only when given: season 2 and episode 5 with no IMDb id add
        // season_number=2 and episode_number=5 and nothing else.
        val url = "$baseUrl/subtitles".toHttpUrl().newBuilder()
            .addQueryParameter("query", query)
            .addQueryParameter("languages", language)
        imdbId?.let { url.addQueryParameter("imdb_id", it) }
        season?.let { url.addQueryParameter("season_number", it.toString()) }
        episode?.let { url.addQueryParameter("episode_number", it.toString()) }
        val (code, text) = call(request(url.build()).build())
        // A reply without a data array gives an empty list rather than an error.
        val data = parse(code, text).getAsJsonArray("data") ?: return emptyList()
        // Only the first file of each subtitle is offered.
        return data.mapNotNull { item ->
            val attrs = item.asJsonObject.getAsJsonObject("attributes") ?: return@mapNotNull null
            val file = attrs.getAsJsonArray("files")?.firstOrNull()?.asJsonObject ?: return@mapNotNull null
            SubtitleResult(
                fileId = file.get("file_id").asInt,
                fileName = file.str("file_name"),
                language = attrs.str("language"),
                release = attrs.str("release")
            )
        }
    }

    /** Asks for a download link, then fetches the SRT text from it. */
    suspend fun downloadSubtitle(fileId: Int): String {
        ensureLogin()
        val body = gson.toJson(mapOf("file_id" to fileId))
        val (code, text) = call(request("$baseUrl/download".toHttpUrl()).post(body.toRequestBody(JSON)).build())
        val link = parse(code, text).str("link").ifEmpty { throw Exception("No download link") }
        // The link is fetched with a bare request that carries only the User-Agent, with no API
        // key or Authorization header.
        val (srtCode, srt) = call(Request.Builder().url(link).header("User-Agent", USER_AGENT).build())
        if (srtCode !in 200..299) throw Exception("HTTP $srtCode")
        return srt
    }

    // Credentials are read only when a request needs a session and none exists.
    suspend fun ensureLogin() {
        // When a token is already held nothing happens, so the credentials are read only for a
        // request that has no session.
        if (token != null) return
        val creds = credentialsProvider() ?: return
        // When login returns false the token stays null, and the request that follows is sent
        // without an Authorization header.
        login(creds.first, creds.second)
    }

    /**
     * The API key is read from the settings on every request, and an unset key is sent as an empty
     * header.
     */
    fun request(url: HttpUrl): Request.Builder = Request.Builder().url(url)
        .header("Api-Key", prefs.prefs.getString("opensub_api_key", "") ?: "")
        .header("User-Agent", USER_AGENT)
        .header("Accept", "application/json")
        .apply { token?.let { header("Authorization", "Bearer $it") } }

    suspend fun call(request: Request): Pair<Int, String> = withContext(Dispatchers.IO) {
        // execute blocks, which is why this runs on the IO dispatcher; use closes the response,
        // and a missing body reads as "".
        okHttpClient.newCall(request).execute().use { it.code to (it.body?.string() ?: "") }
    }

    // An error reply throws with the server's message when it has one.
    fun parse(code: Int, text: String): JsonObject {
        // Unparseable or empty text becomes an empty JsonObject, so the status check still runs: a
        // 500 with an HTML page throws "HTTP 500", while a 403 with {"message":"Forbidden"} throws
        // "Forbidden".
        val json = try { gson.fromJson(text, JsonObject::class.java) } catch (_: Exception) { null } ?: JsonObject()
        if (code !in 200..299) throw Exception(json.str("message").ifEmpty { "HTTP $code" })
        return json
    }

    /**
     * Missing, null, object or array values read as "", which the callers' ifEmpty checks treat as
     * absent.
     */
    fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    companion object {
        const val DEFAULT_BASE_URL = "https://api.opensubtitles.com/api/v1"
        const val USER_AGENT = "TVApp v1.0"
        val JSON = "application/json".toMediaType()
    }
}
