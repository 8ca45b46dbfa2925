/*
 * Packs an IntentSender, an optional Intent and two int flag values into a Parcel and rebuilds
 * them. CREATOR reads the four values in exactly the order writeToParcel writes them, so both
 * sides must change together.
 */
package app.intentsender

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderParams(
     @JvmField val intentSender: IntentSender,
     @JvmField val intent: Intent?,
     @JvmField val flags: Int,
     @JvmField val extraFlags: Int
) : Parcelable {
    companion object {
         @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderParams> = object : Parcelable.Creator<IntentSenderParams> {
            // A null IntentSender read here fails at the non-null assertion.
            override fun createFromParcel(parcel: Parcel): IntentSenderParams =
                IntentSenderParams(
                     parcel.readParcelable(IntentSender::class.java.classLoader)!!,
                     parcel.readParcelable(Intent::class.java.classLoader),
                     parcel.readInt(),
                     parcel.readInt()
                )

            override fun newArray(size: Int): Array<IntentSenderParams?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(intent, flags)
        // this.flags is the stored property; the bare flags parameter only controls how the
        // parcelables above are written.
        dest.writeInt(this.flags)
        dest.writeInt(extraFlags)
    }
}
