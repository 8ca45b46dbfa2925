/*
 * Probes stream URLs with an HTTP GET, classifies the reply into a HealthStatus, and stores
 * results in the "stream_health" SharedPreferences. The results are kept under "cache" as a JSON
 * object whose keys are the stringified Int indexes. saveCache reads the stored map through
 * loadCache before writing the merged map back.
 */
package app.vellavia

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InterruptedIOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class VellaViaChecker(val context: Context) {

    private val json = Gson()
    /**
     * callTimeout caps the whole call at 5 s, while the connect and read steps each get 4 s.
     */
    private val httpClient = OkHttpClient.Builder()
        .callTimeout(5L, TimeUnit.SECONDS)
        .connectTimeout(4L, TimeUnit.SECONDS)
        .readTimeout(4L, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    fun checkUrl(url: String): StreamResult {
        // A malformed URL makes the builder throw, so it is reported as Dead with code 0 and no
        // request is sent.
        val request = try {
            Request.Builder()
                .url(url)
                .get()
                .build()
        } catch (e: Exception) {
            return StreamResult(status = HealthStatus.Dead, checkedAt = System.currentTimeMillis(), httpCode = 0)
        }

        return try {
            // execute() is a blocking call, so this method must run off the Android main thread.
            val response = httpClient.newCall(request).execute()
            // Only the status code is used, so the response is closed without reading its body.
            response.close()
            // Redirects are followed, so the code is usually the final one. A 404 or 500 is Dead,
            // 401 or 403 is AuthError, and 200 to 399 is Alive.
            val status = when (response.code) {
                in 200..399 -> HealthStatus.Alive
                401, 403 -> HealthStatus.AuthError
                else -> HealthStatus.Dead
            }
            StreamResult(
                status = status,
                checkedAt = System.currentTimeMillis(),
                httpCode = response.code
            )
        } catch (e: InterruptedIOException) {
            // Socket timeouts and the whole-call limit both land here. This clause must stay before
            // the general Exception clause, or timeouts would be reported as Dead.
            StreamResult(status = HealthStatus.Timeout, checkedAt = System.currentTimeMillis(), httpCode = 0)
        } catch (e: Exception) {
            StreamResult(status = HealthStatus.Dead, checkedAt = System.currentTimeMillis(), httpCode = 0)
        }
    }

    /**
     * New results overwrite stored ones with the same index, and all other stored indexes are
     * kept.
     */
    fun saveCache(cache: ConcurrentHashMap<Int, StreamResult>) {
        val existing = loadCache().toMutableMap()
        existing.putAll(cache)
        context.getSharedPreferences("stream_health", Context.MODE_PRIVATE)
            .edit()
            .putString("cache", json.toJson(existing.mapKeys { it.key.toString() }))
            .apply()
    }

    /**
     * The flag defaults to false, so the first call stores true. The preference file comes from
     * the argument, not the field.
     */
    fun toggleHideBroken(context: Context) {
        val prefs = context.getSharedPreferences("stream_health", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("hide_broken", !prefs.getBoolean("hide_broken", false)).apply()
    }

    /**
     * Returns an empty map when nothing is stored or the JSON cannot be parsed, and drops any
     * entry whose key is not an integer.
     */
    fun loadCache(): LinkedHashMap<Int, StreamResult> {
        val raw = context.getSharedPreferences("stream_health", Context.MODE_PRIVATE)
            .getString("cache", null) ?: return LinkedHashMap()
        return try {
            val type = object : TypeToken<Map<String, StreamResult>>() {}.type
            val parsed: Map<String, StreamResult> = json.fromJson(raw, type) ?: emptyMap()
            parsed.entries.mapNotNull { (k, v) ->
                k.toIntOrNull()?.let { key -> key to v }
            }.toMap(LinkedHashMap())
        } catch (e: Exception) {
            LinkedHashMap()
        }
    }
}
