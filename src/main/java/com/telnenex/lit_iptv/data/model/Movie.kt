/*
 * Movie holds one video-on-demand entry that Gson fills from the JSON keys named in each
 * @SerializedName, with defaults for fields that are absent. It builds the entry's playback URL
 * from server details supplied by the caller. It also implements Parcelable so it can be passed
 * between Android components. Writing to a Parcel and reading back must follow the same field
 * order, and CREATOR is how Android rebuilds the object from a Parcel.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Movie(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("rating_5based") val ratingFrom5: String? = null,
    @SerializedName("added") val added: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("custom_sid") val customSid: String? = null,
    @SerializedName("direct_source") val directSource: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("duration_secs") val durationSecs: String? = null,
    @SerializedName("youtube_trailer") val youtubeTrailer: String? = null,
    @SerializedName("tmdb_id") val tmdbId: String? = null
) : Parcelable {
    /**
     * Joins the base URL, credentials, id and extension into a path, falling back to mp4 when no
     * extension was given; for example, streamId 42 with a null extension gives
     * baseUrl/movie/user/pass/42.mp4.
     */
    fun streamUrl(baseUrl: String, username: String, password: String): String {
        val ext = containerExtension ?: "mp4"
        return "$baseUrl/movie/$username/$password/$streamId.$ext"
    }

    /**
     * Reads values positionally in exactly the order writeToParcel wrote them, so reordering
     * either side puts values into the wrong fields. The !! on name and categoryId relies on both
     * being non-null, which their types guarantee at write time.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()!!, parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()
    )

    /**
     * The order here must match the secondary constructor one-for-one.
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
    /**
     * Zero signals that the Parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Movie> {
            override fun createFromParcel(parcel: Parcel) = Movie(parcel)
            override fun newArray(size: Int): Array<Movie?> = arrayOfNulls(size)
        }
    }
}
