/*
 * Channel model filled from JSON by Gson, carried through Parcels, and able to build its playback
 * URL. writeToParcel and Creator must agree field for field on order: ints and strings in
 * declaration order, with tvArchive and tvArchiveDuration each preceded by a presence flag.
 * directUrl has no JSON key, so it gets a value only when set in code or restored from a Parcel.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Телеканал.
 *
 * JSON пример:
 * {
 *   "num": 1,
 *   "name": "BBC One HD",
 *   "stream_type": "live",
 *   "stream_id": 12345,
 *   "stream_icon": "https://...",
 *   "epg_channel_id": "BBCOne.uk",
 *   "category_id": "1",
 *   "tv_archive": 1,
 *   "tv_archive_duration": 3
 * }
 */
data class Channel(
    @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("stream_type") val streamType: String? = null,
    @SerializedName("custom_sid") val customSid: String? = null,
    @SerializedName("tv_archive") val tvArchive: Int? = null,
    @SerializedName("tv_archive_duration") val tvArchiveDuration: Int? = null,
    @SerializedName("num") val num: Int = 0,
    /** Поле без ключа JSON; если задано, [streamUrl] возвращает его */
    val directUrl: String? = null,
) : Parcelable {
    class Creator : Parcelable.Creator<Channel> {
        /**
         * Each read must line up with a write in writeToParcel; name and categoryId are asserted
         * non-null because they are written from non-null fields. A tvArchive of 1 travels as 1,
         * 1, while null travels as a single 0, so the next read lands on the tvArchiveDuration
         * flag.
         */
        override fun createFromParcel(parcel: Parcel): Channel = Channel(
            streamId = parcel.readInt(),
            name = parcel.readString()!!,
            streamIcon = parcel.readString(),
            epgChannelId = parcel.readString(),
            categoryId = parcel.readString()!!,
            streamType = parcel.readString(),
            customSid = parcel.readString(),
            tvArchive = if (parcel.readInt() == 0) null else parcel.readInt(),
            tvArchiveDuration = if (parcel.readInt() == 0) null else parcel.readInt(),
            num = parcel.readInt(),
            directUrl = parcel.readString(),
        )

        override fun newArray(size: Int): Array<Channel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = Creator()
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(streamId); dest.writeString(name); dest.writeString(streamIcon)
        dest.writeString(epgChannelId); dest.writeString(categoryId); dest.writeString(streamType)
        dest.writeString(customSid)
        // Для nullable-полей: флаг наличия значения, затем само значение
        if (tvArchive == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tvArchive)
        }
        if (tvArchiveDuration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tvArchiveDuration)
        }
        // num and directUrl come after both flagged pairs, matching the last two reads in Creator.
        dest.writeInt(num); dest.writeString(directUrl)
    }

    /**
     * Формирует URL потока.
     * Если есть [directUrl] — возвращает его напрямую.
     * Иначе: {baseUrl}/live/{username}/{password}/{streamId}.{extension}
     */
    fun streamUrl(
        baseUrl: String,
        username: String,
        password: String,
        extension: String = "ts",
    ): String {
        return directUrl ?: "$baseUrl/live/$username/$password/$streamId.$extension"
    }
}
