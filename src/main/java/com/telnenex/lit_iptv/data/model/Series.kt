/*
 * A catalogue series that Gson fills from get_series, using @SerializedName for the snake_case
 * keys, and that Parcelable carries between screens. writeToParcel and CREATOR must handle the
 * nine fields in the same order.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A series of the catalogue (get_series). */
data class Series(
    @SerializedName("series_id") val seriesId: Int = 0,
    val name: String = "",
    val cover: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    val releaseDate: String? = null,
    val genre: String? = null,
    val plot: String? = null,
    val rating: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order is seriesId as an int, then the eight strings in constructor order;
        // createFromParcel reads them back in exactly this order.
        dest.writeInt(seriesId); dest.writeString(name); dest.writeString(cover); dest.writeString(backdropPath)
        dest.writeString(releaseDate); dest.writeString(genre); dest.writeString(plot); dest.writeString(rating); dest.writeString(categoryId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Series> {
            // name and categoryId are non-null in the constructor, so they are read with !!;
            // writeToParcel writes them non-null.
            override fun createFromParcel(p: Parcel) = Series(
                p.readInt(), p.readString()!!, p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString()!!,
            )
            override fun newArray(size: Int) = arrayOfNulls<Series>(size)
        }
    }
}
