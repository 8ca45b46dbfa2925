/*
 * Acts as a zero-argument function returning Any, so it can be passed wherever a () -> Any
 * provider is expected. Nothing is cached here, so every invoke asks the scope again.
 */
package app.home

import app.content.ContentRepository
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.billing2.BillingManager
import app.firestore.FirestoreSync
import app.vellavia.AnalyticsLogger
import app.subtitles.OpenSubtitlesClient
import app.subtitles.XtreamRepository
import org.koin.android.ext.android.getKoinScope

// Resolves the dependency selected by index from the fragment's Koin scope
class KoinServiceLookup(
    private val scopeOwner: SettingsFragment,
    private val index: Int
) : () -> Any {
    /**
     * Indexes 0 through 6 map to fixed types, so 3 gives ContentRepository; any other index,
     * whether negative or above 6, yields AnalyticsLogger.
     */
    override operator fun invoke(): Any {
        return when (index) {
            0 -> scopeOwner.getKoinScope().get<PreferencesStore>()
            1 -> scopeOwner.getKoinScope().get<BillingManager>()
            2 -> scopeOwner.getKoinScope().get<XtreamRepository>()
            3 -> scopeOwner.getKoinScope().get<ContentRepository>()
            4 -> scopeOwner.getKoinScope().get<WatchHistoryRepo>()
            5 -> scopeOwner.getKoinScope().get<OpenSubtitlesClient>()
            6 -> scopeOwner.getKoinScope().get<FirestoreSync>()
            else -> scopeOwner.getKoinScope().get<AnalyticsLogger>()
        }
    }
}
