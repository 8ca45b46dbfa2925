package app.main.tasks

import android.content.Context

import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.home.FavouritesFragment
import app.home.HomeFragment
import app.home.LiveTvFragment
import app.home.MovieFragment
import app.home.SearchFragment
import app.home.SeriesListFragment
import app.home.SettingsFragment
import app.subtitles.XtreamRepository
import org.koin.java.KoinJavaComponent

/**
 * Each index maps to one fixed product. Indices 0–6 build a new fragment on every call and 7–18
 * resolve from Koin. Index 19 and any other index give Unit. Some types repeat (XtreamRepository at 8, 11 and 14), so callers rely on the exact
 * numbers. Results must be cast by the caller.
 */
internal class DependencyFactory(private val index: Int) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            0 -> LiveTvFragment()
            1 -> MovieFragment()
            2 -> SeriesListFragment()
            3 -> FavouritesFragment()
            4 -> SearchFragment()
            5 -> SettingsFragment()
            6 -> HomeFragment()
            7 -> KoinJavaComponent.get(ContentRepository::class.java)
            8 -> KoinJavaComponent.get(XtreamRepository::class.java)
            9 -> KoinJavaComponent.get(PreferencesStore::class.java)
            10 -> KoinJavaComponent.get(BillingManager::class.java)
            11 -> KoinJavaComponent.get(XtreamRepository::class.java)
            12 -> KoinJavaComponent.get(PreferencesStore::class.java)
            13 -> KoinJavaComponent.get(WatchHistoryRepo::class.java)
            14 -> KoinJavaComponent.get(XtreamRepository::class.java)
            15 -> KoinJavaComponent.get(PreferencesStore::class.java)
            16 -> KoinJavaComponent.get<FirestoreSync>(FirestoreSync::class.java)
            17 -> KoinJavaComponent.get(ContentRepository::class.java)
            18 -> KoinJavaComponent.get(PreferencesStore::class.java)
            19 -> Unit
            else -> Unit
        }
    }

    companion object {
        fun provideSettingsRepository(context: Context) = DependencyFactory(9)() as PreferencesStore
        fun provideSubscriptionProvider(context: Context) = DependencyFactory(10)() as BillingManager
        fun provideCredentialsStore(context: Context) = DependencyFactory(8)() as XtreamRepository
    }
}
