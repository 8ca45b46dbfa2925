package sdk

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/** Gate flags for recent Android API levels and pre-release targets. */
object AndroidVersion {
    /**
     * True from API 35, or on API 34 preview builds whose codename sorts at or after
     * VanillaIceCream, ignoring case. Release 34 builds report false.
     */
    val isAtLeastVanillaIceCream: Boolean
        get() = Build.VERSION.SDK_INT >= 35 ||
            (Build.VERSION.SDK_INT >= 34 &&
                "REL" != Build.VERSION.CODENAME &&
                Build.VERSION.CODENAME.uppercase(Locale.ROOT).compareTo(
                    "VanillaIceCream".uppercase(Locale.ROOT),
                ) >= 0)

    // Queries the extension versions once when the object is loaded; the results are not kept.
    init {
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(30)
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(31)
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(33)
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(1_000_000)
    }
}
