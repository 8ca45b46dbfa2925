/*
 * Wraps a single dependency lookup in a no-argument function so it can be handed around and run
 * later. The index fixed at construction picks which of ten types is pulled from the
 * PlayerActivity's Koin scope when invoke runs, and any index outside 0 to 8 falls through to
 * CustomListRepo. Results come back as Any?, so the caller casts to the type it expects.
 */
package app.player

import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.vellavia.AnalyticsLogger
import app.subtitles.OpenSubtitlesClient
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.player.PlayerActivity
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

// Resolves one of the player's Koin dependencies, chosen by index.
@OptIn(KoinInternalApi::class)
internal class PlayerKoinLookup(private val activity: PlayerActivity, private val index: Int) : Function0<Any?> {
    /**
     * Each call resolves again from the activity's Koin scope, and Koin's get throws if the type
     * has no definition there.
     */
    override fun invoke(): Any? = when (index) {
        0 -> with(activity) { getKoinScope().get<BillingManager>() }
        1 -> with(activity) { getKoinScope().get<WatchHistoryRepo>() }
        2 -> with(activity) { getKoinScope().get<AnalyticsLogger>() }
        3 -> with(activity) { getKoinScope().get<OpenSubtitlesClient>() }
        4 -> with(activity) { getKoinScope().get<PreferencesStore>() }
        5 -> with(activity) { getKoinScope().get<FirestoreSync>() }
        6 -> with(activity) { getKoinScope().get<ContentRepository>() }
        7 -> with(activity) { getKoinScope().get<XtreamRepository>() }
        8 -> with(activity) { getKoinScope().get<FavoritesRepo>() }
        else -> with(activity) { getKoinScope().get<CustomListRepo>() }
    }
}
