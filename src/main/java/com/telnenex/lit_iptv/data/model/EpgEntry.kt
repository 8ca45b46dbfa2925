package com.telnenex.lit_iptv.data.model

/**
 * Запись программы передач.
 *
 * @param channelId — идентификатор канала
 * @param title — название программы
 * @param description — описание (может быть null)
 * @param start — время начала в Unix-секундах
 * @param end — время окончания в Unix-секундах
 * @param lang — язык (может быть null)
 */
data class EpgEntry(
    val channelId: String = "",
    val title: String = "",
    val description: String? = null,
    val start: Long = 0L,
    val end: Long = 0L,
    val lang: String? = null,
) {
    /** Идёт ли передача сейчас */
    fun isLive(): Boolean {
        val now = System.currentTimeMillis() / 1000
        return now in start until end
    }

    /** Прогресс текущей передачи 0.0 - 1.0 */
    val progress: Float
        get() {
            val now = System.currentTimeMillis() / 1000
            // end <= start rules out a zero or negative span in the division below.
            if (now < start || end <= start) return 0f
            // Example: start 1000, end 2000, now 1500 gives 0.5; after end the value is capped at
            // 1.
            return ((now - start).toFloat() / (end - start)).coerceIn(0f, 1f)
        }
}
