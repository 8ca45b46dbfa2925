/*
 * MovieInfo wraps a movie detail response made of a loosely typed info map plus a typed Movie from
 * movie_data. Its computed properties pull display values out of the map and are recomputed on
 * each access. Some fall back between alternative keys, and a value that is missing or of another
 * type yields null.
 */
package com.telnenex.lit_iptv.data.model

import com.google.gson.annotations.SerializedName

data class MovieInfo(
    val info: Map<String, Any?>? = null,
    @SerializedName("movie_data") val movieData: Movie? = null
) {
    val coverBig: String? get() = info?.get("cover_big") as? String
    /**
     * Falls back to the cover_big image when backdrop_path is missing or not a string.
     */
    val backdrop: String? get() = (info?.get("backdrop_path") as? String)
        ?: (info?.get("cover_big") as? String)
    val plotInfo: String? get() = (info?.get("plot") as? String)
        ?: (info?.get("description") as? String)
    val castInfo: String? get() = info?.get("cast") as? String
    val directorInfo: String? get() = info?.get("director") as? String
    val genreInfo: String? get() = info?.get("genre") as? String
    val releaseDateInfo: String? get() = (info?.get("releasedate") as? String)
        ?: (info?.get("release_date") as? String)
    val durationInfo: String? get() = info?.get("duration") as? String
    /**
     * Uses toString rather than a String cast, so a rating held as a number in the map still
     * yields text.
     */
    val ratingInfo: String? get() = info?.get("rating")?.toString()
    @Suppress("UNCHECKED_CAST")
    val audioCodec: String? get() {
        // With no audio map the whole label is null, whereas a missing codec_name becomes
        // "Unknown".
        val audio = info?.get("audio") as? Map<String, Any?> ?: return null
        val codec = audio["codec_name"] as? String ?: "Unknown"
        val channels = (audio["channels"] as? Number)?.toInt() ?: 0
        // Maps common channel counts to names; for example, codec aac with 6 channels gives "aac
        // 5.1", and 3 channels gives "aac 3ch". With 0 channels the empty suffix is trimmed away,
        // leaving "aac".
        val ch = when (channels) {
            1 -> "Mono"
            2 -> "Stereo"
            6 -> "5.1"
            8 -> "7.1"
            else -> if (channels > 0) "${channels}ch" else ""
        }
        return "$codec $ch".trim()
    }
    val youtubeTrailer: String? get() = info?.get("youtube_trailer") as? String
    val tmdbId: String? get() = info?.get("tmdb_id")?.toString()

    @Suppress("UNCHECKED_CAST")
    val videoResolution: String? get() {
        // Returns null when the info map has no video map.
        val video = info?.get("video") as? Map<String, Any?> ?: return null
        val codec = video["codec_name"] as? String
        val width = (video["width"] as? Number)?.toInt() ?: 0
        val height = (video["height"] as? Number)?.toInt() ?: 0
        // Picks the label from height alone, checking the highest threshold first; for example,
        // height 1440 gives "1080p", 576 gives "576p", and a missing height gives null.
        return when {
            height >= 2160 -> "4K"
            height >= 1080 -> "1080p"
            height >= 720 -> "720p"
            height > 0 -> "${height}p"
            else -> null
        }
    }
}
