/*
 * Implements a zero-argument function that resolves one Koin service from the activity's scope,
 * with the constructor index choosing the type. The lookup runs on each invoke, not at
 * construction, so a provider can exist before the scope is used. The companion inject instead
 * resolves by reified type through the global Koin context, deferred until the Lazy is first read.
 */
package app.main.tasks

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
import com.telnenex.lit_iptv.ui.main.MainActivity
import org.koin.android.ext.android.getKoinScope

/** Resolves Koin-managed services from the activity scope by index. */
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
internal class KoinServiceProvider(private val activity: MainActivity, private val index: Int) : () -> Any? {
    /**
     * Indexes 0 to 8 each map to one type; every other index, negative or above 8, falls through
     * to OpenSubtitlesClient.
     */
    override fun invoke(): Any? = when (index) {
        0 -> activity.getKoinScope().get<AnalyticsLogger>()
        1 -> activity.getKoinScope().get<PreferencesStore>()
        2 -> activity.getKoinScope().get<XtreamRepository>()
        3 -> activity.getKoinScope().get<ContentRepository>()
        4 -> activity.getKoinScope().get<WatchHistoryRepo>()
        5 -> activity.getKoinScope().get<FavoritesRepo>()
        6 -> activity.getKoinScope().get<CustomListRepo>()
        7 -> activity.getKoinScope().get<FirestoreSync>()
        8 -> activity.getKoinScope().get<BillingManager>()
        else -> activity.getKoinScope().get<OpenSubtitlesClient>()
    }

    companion object {
        /** The same lookup by type, for the tab fragments. */
        inline fun <reified T : Any> inject(): Lazy<T> = lazy { org.koin.java.KoinJavaComponent.get(T::class.java) }
    }
}
