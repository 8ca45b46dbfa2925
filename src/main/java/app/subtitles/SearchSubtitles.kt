package app.subtitles

import kotlinx.coroutines.CoroutineScope

/** The search as a block for withContext, so the caller picks the dispatcher. */
class SearchSubtitles(
    val client: OpenSubtitlesClient,
    val language: String,
    val imdbId: String?,
    val query: String,
    val season: Int?,
    val episode: Int?
) : suspend (CoroutineScope) -> List<SubtitleResult> {
    override suspend fun invoke(scope: CoroutineScope): List<SubtitleResult> =
        client.search(query, language, imdbId, season, episode)
}
