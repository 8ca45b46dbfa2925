/*
 * Carries one series episode as read from JSON, with Gson names for its snake_case keys, and as a
 * Parcelable it can pass between Android components. Its two derived values are computed from
 * these fields alone.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import com.google.gson.annotations.SerializedName

@Parcelize
data class Episode(
    val id: String = "",
    @SerializedName("episode_num") val episodeNum: Int = 0,
    val title: String = "",
    @SerializedName("container_extension") val containerExtension: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    val rating: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    @SerializedName("cover_big") val coverBig: String? = null,
    val info: Map<String, @RawValue Any>? = null,
    val season: Int? = null,
) : Parcelable {

    // Uses the numeric "duration_secs" from info when positive, else the raw duration text
    val durationMinutes: String? get() {
        val secs = info?.get("duration_secs") as? Number
        // Integer division drops leftover seconds, so 2700 gives "45 min" and 90 gives "1 min".
        return if (secs != null && secs.toLong() > 0) "${secs.toLong() / 60} min" else duration
    }

    fun streamUrl(baseUrl: String, username: String, password: String): String {
        // A null extension falls back to mp4, so the URL always ends in an extension.
        val ext = containerExtension ?: "mp4"
        return "$baseUrl/series/$username/$password/$id.$ext"
    }
}
