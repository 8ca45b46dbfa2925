/*
 * Resolves one repository from the activity's Koin scope on each invoke, chosen by
 * dependencyIndex: 0 content, 1 watch history, 2 favorites, and any other value the Xtream
 * repository. Nothing is kept between calls, so the scope lookup is repeated every time.
 */
package app.detail

import app.content.ContentRepository
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import org.koin.android.ext.android.getKoinScope

/**
 * Koin dependency resolver for the detail UI.
 */
class KoinDependencyProvider(
    val activity: MovieDetailActivity,
    val dependencyIndex: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (dependencyIndex) {
            0 -> activity.getKoinScope().get<ContentRepository>()
            1 -> activity.getKoinScope().get<WatchHistoryRepo>()
            2 -> activity.getKoinScope().get<FavoritesRepo>()
            else -> activity.getKoinScope().get<XtreamRepository>()
        }
    }
}
