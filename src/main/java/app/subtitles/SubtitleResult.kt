package app.subtitles

/** One search hit: the file to download and what the results list shows. */
data class SubtitleResult(
    val fileId: Int,
    val fileName: String,
    val language: String,
    val release: String
)
