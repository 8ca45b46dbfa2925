/*
 * Guesses a stream's quality label from words in its name and maps each label to a badge color.
 */
package app.vellavia

import android.graphics.Color

object QualityLabels {
    private val uhdPattern = Regex("""\b4K\b|\bUHD\b""")
    private val fhdPattern = Regex("""\bFHD\b|\bFULL\s*HD\b|\b1080[PI]?\b""")
    private val hdPattern = Regex("""\bHD\b|\b720[PI]?\b""")
    private val sdPattern = Regex("""\bSD\b|\b480[PI]?\b|\b360[PI]?\b""")

    /**
     * The name is uppercased, then the patterns are tried from highest to lowest quality, and the
     * first match wins. For example, "Sport FHD 4K" gives "4K", and "News Full HD" gives "FHD"
     * before the HD pattern is tried.
     */
    fun detectQuality(name: String): String? {
        val upper = name.uppercase()
        return when {
            uhdPattern.containsMatchIn(upper) -> "4K"
            fhdPattern.containsMatchIn(upper) -> "FHD"
            hdPattern.containsMatchIn(upper) -> "HD"
            sdPattern.containsMatchIn(upper) -> "SD"
            else -> null
        }
    }

    /**
     * Any label not listed falls back to the same grey as SD.
     */
    fun colorFor(label: String): Int = when (label) {
        "4K"  -> Color.parseColor("#FFD700")
        "FHD" -> Color.parseColor("#4CAF50")
        "HD"  -> Color.parseColor("#2196F3")
        "SD"  -> Color.parseColor("#9E9E9E")
        else  -> Color.parseColor("#9E9E9E")
    }
}
