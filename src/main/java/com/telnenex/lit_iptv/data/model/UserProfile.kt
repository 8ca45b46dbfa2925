/*
 * Describes a viewing profile and converts it to and from a string-keyed map and an Android
 * Parcel. The map path is lenient: fromMap substitutes defaults for missing or mistyped entries.
 * The Parcel path works only because writeToParcel and CREATOR handle the fields in the same
 * order.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant

data class UserProfile(
    val id: String,
    val name: String,
    val avatarIndex: Int = 0,
    val isKids: Boolean = false,
    val pin: String? = null,
    val createdAt: String = Instant.now().toString(),
) : Parcelable {

    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "name" to name,
        "avatarIndex" to avatarIndex,
        "isKids" to isKids,
        "pin" to pin,
        "createdAt" to createdAt,
    )

    companion object {
        const val MAX_PROFILES = 3

        // The 0xFF-prefixed literals are Longs above Int range; toInt() keeps their ARGB bits as
        // negative Ints.
        val AVATAR_COLORS = listOf(
            0xFFE53935.toInt(), // red
            0xFF1E88E5.toInt(), // blue
            0xFF43A047.toInt(), // green
            0xFFFDD835.toInt(), // yellow
            0xFFE5A00D.toInt(), // gold
            0xFF8E24AA.toInt(), // purple
            0xFFFF6D00.toInt(), // deep orange
            0xFF00ACC1.toInt(), // cyan
        )

        fun defaultProfile(): UserProfile {
            return UserProfile(
                id = "default",
                name = "Main",
                avatarIndex = 0,
            )
        }

        fun fromMap(map: Map<String, Any?>): UserProfile {
            return UserProfile(
                id = map["id"] as? String ?: "default",
                name = map["name"] as? String ?: "Main",
                avatarIndex = (map["avatarIndex"] as? Number)?.toInt() ?: 0,
                isKids = map["isKids"] as? Boolean ?: false,
                pin = map["pin"] as? String,
                createdAt = map["createdAt"] as? String ?: "",
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel): UserProfile = UserProfile(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                avatarIndex = parcel.readInt(),
                isKids = parcel.readInt() != 0,
                pin = parcel.readString(),
                createdAt = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<UserProfile?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel exactly.
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(avatarIndex)
        dest.writeInt(if (isKids) 1 else 0)
        // pin may be null, and it is the only string that createFromParcel reads without !!.
        dest.writeString(pin)
        dest.writeString(createdAt)
    }
}
