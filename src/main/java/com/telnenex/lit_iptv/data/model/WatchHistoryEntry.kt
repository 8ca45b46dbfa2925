/*
 * A watch-history record with a default for every field, so an incomplete map still yields an
 * entry. toMap and fromMap use the same twelve keys, and progress and isFinished are derived from
 * position and duration.
 */
package com.telnenex.lit_iptv.data.model

/** One played item with its position, kept per profile and synced to the cloud. */
data class WatchHistoryEntry(
    val streamUrl: String = "",
    val title: String = "",
    val type: String = "movie",
    val posterUrl: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val lastWatchedAt: String = "",
    val streamId: Int? = null,
    val seriesId: Int? = null,
    val seriesName: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
) {
    /** Share watched, 0 to 1. */
    val progress: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f

    /**
     * For example, 5,700,000 of 6,000,000 ms gives 0.95 and counts as finished, while 5,400,000
     * gives 0.9 and does not; a zero duration gives progress 0, so the entry never counts as
     * finished.
     */
    val isFinished: Boolean
        get() = progress >= 0.95f

    /**
     * Null fields stay as null entries, which fromMap reads back as null.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "streamUrl" to streamUrl, "title" to title, "type" to type, "posterUrl" to posterUrl,
        "positionMs" to positionMs, "durationMs" to durationMs, "lastWatchedAt" to lastWatchedAt,
        "streamId" to streamId, "seriesId" to seriesId, "seriesName" to seriesName,
        "seasonNumber" to seasonNumber, "episodeNumber" to episodeNumber,
    )

    /**
     * A value of the wrong type reads as its default: a String in positionMs gives 0, and a
     * missing type gives "movie".
     */
    companion object {
        /** Numbers may come back as Doubles (Gson) or Longs (Firestore). */
        fun fromMap(map: Map<String, Any?>): WatchHistoryEntry = WatchHistoryEntry(
            streamUrl = map["streamUrl"] as? String ?: "",
            title = map["title"] as? String ?: "",
            type = map["type"] as? String ?: "movie",
            posterUrl = map["posterUrl"] as? String,
            positionMs = (map["positionMs"] as? Number)?.toLong() ?: 0L,
            durationMs = (map["durationMs"] as? Number)?.toLong() ?: 0L,
            lastWatchedAt = map["lastWatchedAt"] as? String ?: "",
            streamId = (map["streamId"] as? Number)?.toInt(),
            seriesId = (map["seriesId"] as? Number)?.toInt(),
            seriesName = map["seriesName"] as? String,
            seasonNumber = (map["seasonNumber"] as? Number)?.toInt(),
            episodeNumber = (map["episodeNumber"] as? Number)?.toInt(),
        )
    }
}
