/*
 * Acts as a no-argument function returning one of a series detail screen's repositories from its
 * Koin scope, chosen by an integer code on each call.
 */
package app.detail

import app.content.ContentRepository
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity
import org.koin.android.ext.android.getKoinScope

/**
 * Resolves the dependencies of SeriesDetailActivity from its Koin scope, selected by type.
 */
class SeriesDependencyProvider(private val activity: SeriesDetailActivity, private val type: Int) : () -> Any {
    override fun invoke(): Any {
        // Any code other than 0 to 2 yields XtreamRepository; callers cast the Any result.
        return when (type) {
            0 -> activity.getKoinScope().get<ContentRepository>()
            1 -> activity.getKoinScope().get<WatchHistoryRepo>()
            2 -> activity.getKoinScope().get<FavoritesRepo>()
            else -> activity.getKoinScope().get<XtreamRepository>()
        }
    }
}
