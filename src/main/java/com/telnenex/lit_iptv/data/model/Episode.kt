package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import o2.b_2

data class Episode(
    val id: String = "",
    @b_2("episode_num") val episodeNum: Int = 0,
    val title: String = "",
    @b_2("container_extension") val containerExtension: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    val rating: String? = null,
    @b_2("releasedate") val releaseDate: String? = null,
    @b_2("cover_big") val coverBig: String? = null,
    val info: Map<String, Any>? = null,
    val season: Int? = null,
) : Parcelable {

    // Uses the numeric "duration_secs" from info when positive, else the raw duration text
    val durationMinutes: String? get() {
        val secs = info?.get("duration_secs") as? Number
        // Integer division truncates, so 150 seconds gives "2 min" and 59 seconds gives "0 min".
        return if (secs != null && secs.toLong() > 0) "${secs.toLong() / 60} min" else duration
    }

    /**
     * Pieces are joined unescaped, so baseUrl should have no trailing slash.
     */
    fun streamUrl(baseUrl: String, username: String, password: String): String {
        // Falls back to "mp4" when the server sends no extension.
        val ext = containerExtension ?: "mp4"
        return "$baseUrl/series/$username/$password/$id.$ext"
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id); dest.writeInt(episodeNum); dest.writeString(title); dest.writeString(containerExtension)
        dest.writeString(plot); dest.writeString(duration); dest.writeString(rating); dest.writeString(releaseDate)
        dest.writeString(coverBig); dest.writeValue(info); dest.writeValue(season)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Episode> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(p: Parcel) = Episode(
                p.readString()!!, p.readInt(), p.readString()!!, p.readString(), p.readString(), p.readString(), p.readString(),
                p.readString(), p.readString(), p.readValue(Episode::class.java.classLoader) as Map<String, Any>?,
                p.readValue(Episode::class.java.classLoader) as Int?,
            )
            override fun newArray(size: Int) = arrayOfNulls<Episode>(size)
        }
    }
}
