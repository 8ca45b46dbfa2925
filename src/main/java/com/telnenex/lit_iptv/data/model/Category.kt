/*
 * Category model filled from JSON through the Gson field names and passed between Android
 * components as a Parcelable. writeToParcel emits id, name, then a presence flag for parentId, and
 * Creator reads them back in that order.
 */
package com.telnenex.lit_iptv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Категория.
 *
 * JSON пример:
 * {
 *   "category_id": "1",
 *   "category_name": "Спорт",
 *   "parent_id": 0
 * }
 */
data class Category(
    @SerializedName("category_id") val id: String = "",
    @SerializedName("category_name") val name: String = "",
    @SerializedName("parent_id") val parentId: Int? = null,
) : Parcelable {
    class Creator : Parcelable.Creator<Category> {
        /**
         * Reads the flag first and a second int only when the flag is nonzero: parentId 5 is
         * stored as 1, 5 and comes back as 5, while null is stored as 0 alone.
         */
        override fun createFromParcel(parcel: Parcel): Category = Category(parcel.readString()!!, parcel.readString()!!, if (parcel.readInt() == 0) null else parcel.readInt())
        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = Creator()
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // Флаг наличия значения, затем само значение
        if (parentId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(parentId)
        }
    }
}
