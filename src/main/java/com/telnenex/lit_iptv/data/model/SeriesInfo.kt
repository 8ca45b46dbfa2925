/*
 * Holds a get_series_info reply: the raw info block as a map, and the episodes grouped under
 * season keys. SeriesInfoDeserializer builds it by hand because episodes arrive in two shapes, and
 * the getters pull typed fields out of info.
 */
package com.telnenex.lit_iptv.data.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** get_series_info: the series' info block and its episodes by season number. */
data class SeriesInfo(
    val info: Map<String, Any?>? = null,
    val allSeasons: Map<String, List<Episode>> = emptyMap(),
) {
    /**
     * backdrop_path may be a list or a string. ["a.jpg","b.jpg"] gives "a.jpg", "a.jpg" gives
     * "a.jpg", and anything else gives null.
     */
    val backdropPath: String? get() = (info?.get("backdrop_path") as? List<*>)?.firstOrNull() as? String
        ?: info?.get("backdrop_path") as? String
    val coverBig: String? get() = info?.get("cover") as? String
    val genreInfo: String? get() = info?.get("genre") as? String
    val plotInfo: String? get() = info?.get("plot") as? String
}

/** "episodes" is an object keyed by season, or a list of lists on some servers. */
class SeriesInfoDeserializer : JsonDeserializer<SeriesInfo> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SeriesInfo {
        val root = json.asJsonObject
        // A fresh Gson parses info and each Episode instead of context, so adapters registered on
        // the caller's Gson are not applied; numbers in the info map come back as Doubles.
        val gson = Gson()
        @Suppress("UNCHECKED_CAST")
        val info = root.get("info")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Map::class.java) as Map<String, Any?> }
        val seasons = LinkedHashMap<String, List<Episode>>()
        val episodes = root.get("episodes")
        // In the list form key is null, so each episode goes under its own season, or under "1"
        // when it has none.
        fun read(key: String?, list: JsonElement) = list.asJsonArray.map { gson.fromJson(it, Episode::class.java) }
            .forEach { ep -> seasons.getOrPut(key ?: (ep.season ?: 1).toString()) { mutableListOf() }.let { (it as MutableList).add(ep) } }
        when {
            episodes == null || episodes.isJsonNull -> Unit
            // The object form keeps the server's keys in their order, since seasons is a
            // LinkedHashMap; non-array values are skipped, and any other shape of episodes leaves
            // the map empty.
            episodes.isJsonObject -> episodes.asJsonObject.entrySet().forEach { (k, v) -> if (v.isJsonArray) read(k, v) }
            episodes.isJsonArray -> episodes.asJsonArray.forEach { if (it.isJsonArray) read(null, it) }
        }
        return SeriesInfo(info, seasons)
    }
}
