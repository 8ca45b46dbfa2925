package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import o2.b_2

data class Movie(
    @b_2("stream_id") val streamId: Int = 0,
    @b_2("name") val name: String = "",
    @b_2("stream_icon") val streamIcon: String? = null,
    @b_2("rating") val rating: String? = null,
    @b_2("rating_5based") val ratingFrom5: String? = null,
    @b_2("added") val added: String? = null,
    @b_2("category_id") val categoryId: String = "",
    @b_2("container_extension") val containerExtension: String? = null,
    @b_2("custom_sid") val customSid: String? = null,
    @b_2("direct_source") val directSource: String? = null,
    @b_2("plot") val plot: String? = null,
    @b_2("cast") val cast: String? = null,
    @b_2("director") val director: String? = null,
    @b_2("genre") val genre: String? = null,
    @b_2("releaseDate") val releaseDate: String? = null,
    @b_2("duration") val duration: String? = null,
    @b_2("duration_secs") val durationSecs: String? = null,
    @b_2("youtube_trailer") val youtubeTrailer: String? = null,
    @b_2("tmdb_id") val tmdbId: String? = null
) : Parcelable {
    /**
     * Appends "/movie/..." directly, so baseUrl is expected without a trailing slash.
     */
    fun streamUrl(baseUrl: String, username: String, password: String): String {
        // A null extension falls back to "mp4"; for example, streamId 42 with no extension ends
        // the URL in "/42.mp4".
        val ext = containerExtension ?: "mp4"
        return "$baseUrl/movie/$username/$password/$streamId.$ext"
    }

    /**
     * Reads must follow writeToParcel's order exactly. name and categoryId use !! because they are
     * non-null and always written as strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()!!, parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()
    )

    /**
     * Write order must match the Parcel constructor; a new field has to go in the same position in
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(streamId); parcel.writeString(name); parcel.writeString(streamIcon)
        parcel.writeString(rating); parcel.writeString(ratingFrom5); parcel.writeString(added)
        parcel.writeString(categoryId); parcel.writeString(containerExtension)
        parcel.writeString(customSid); parcel.writeString(directSource); parcel.writeString(plot)
        parcel.writeString(cast); parcel.writeString(director); parcel.writeString(genre)
        parcel.writeString(releaseDate); parcel.writeString(duration); parcel.writeString(durationSecs)
        parcel.writeString(youtubeTrailer); parcel.writeString(tmdbId)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Movie> {
            override fun createFromParcel(parcel: Parcel) = Movie(parcel)
            override fun newArray(size: Int): Array<Movie?> = arrayOfNulls(size)
        }
    }
}
