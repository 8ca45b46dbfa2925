/*
 * Registers the app's Koin singletons, or reads one Episode field, depending on the case number
 * fixed at construction. AppModules calls case 0 with the module under construction, and Koin runs
 * each registered factory only when that type is first resolved. Every get() call is resolved by
 * type from this same graph.
 */
package app.di

import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.OpenSubtitlesCredentials
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.vellavia.AnalyticsLogger
import app.vellavia.VellaViaChecker
import app.subtitles.OpenSubtitlesClient
import app.subtitles.XtreamRepository
import com.telnenex.lit_iptv.data.model.Episode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import app.data.store.ContentCache

/**
 * caseId picks the job: 0 registers the singletons on a Module, 1 and 2 read an Episode, and any
 * other value yields null.
 */
class AppModuleLambda(val caseId: Int) : Function1<Any, Any?> {
  /**
   * The casts below throw ClassCastException if arg is not the type the case expects.
   */
  override operator fun invoke(arg: Any): Any? = when (caseId) {
    0 -> {
      // Registers every app-level singleton on the given module.
      val module = arg as Module

      // ── Preferences + caches ──────────────────────────────────────
      module.single { PreferencesStore(androidContext()) }
      module.single { OpenSubtitlesCredentials(get()) }

      // ── Networking hubs ───────────────────────────────────────────
      module.single {
        // Connections fail after 10 seconds and reads or writes after 15.
        OkHttpClient.Builder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(15, TimeUnit.SECONDS)
          .writeTimeout(15, TimeUnit.SECONDS)
          .retryOnConnectionFailure(true)
          .followRedirects(true)
          .build()
      }
      module.single { XtreamRepository(okHttpClient = get()) }
      // On each call, the provider builds its own OpenSubtitlesCredentials and suspends until that
      // flow emits, using only the first value.
      module.single { OpenSubtitlesClient(
        okHttpClient = get(),
        credentialsProvider = { OpenSubtitlesCredentials(get()).flow.first() },
      ) }

      // ── Firestore sync ────────────────────────────────────────────
      module.single { FirestoreSync }

      // ── Repositories ──────────────────────────────────────────────
      module.single { AnalyticsLogger(androidContext()) }
      // ContentCache is built here directly, so it is not shared through the graph.
      module.single { ContentRepository(get(), ContentCache(androidContext()), get()) }
      module.single { WatchHistoryRepo(get(), get<FirestoreSync>()) }
      module.single { FavoritesRepo(get(), get<FirestoreSync>()) }
      module.single { CustomListRepo(get(), get()) }
      module.single { BillingManager(androidContext(), get(), get(), get()) }
      module.single {
        VellaViaChecker(androidContext())
      }
      // Case 0 returns Unit, so a finished registration gives a non-null result.
      Unit
    }
    // Case 1 returns the season and case 2 the episode number.
    1 -> (arg as Episode).season
    2 -> (arg as Episode).episodeNum
    else -> null
  }
}
