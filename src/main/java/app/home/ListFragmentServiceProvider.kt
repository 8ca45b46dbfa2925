package app.home

import app.billing2.BillingManager
import app.content.ContentRepository
import app.content.CustomListRepo
import app.content.FavoritesRepo
import app.content.WatchHistoryRepo
import app.data.store.PreferencesStore
import app.vellavia.VellaViaChecker
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope

// Resolves the dependency selected by id from the fragment's Koin scope
class ListFragmentServiceProvider(
    private val owner: BaseListFragment,
    val id: Int,
) : Lambda<Any>(0), () -> Any {
    /**
     * Ids 0 to 5 select fixed types; any other id, negatives included, resolves
     * VellaViaChecker. Nothing is cached here, so each invoke asks the scope again.
     */
    override fun invoke(): Any {
        return when (id) {
            0 -> owner.getKoinScope().get(ContentRepository::class, null, null)
            1 -> owner.getKoinScope().get(FavoritesRepo::class, null, null)
            2 -> owner.getKoinScope().get(PreferencesStore::class, null, null)
            3 -> owner.getKoinScope().get(WatchHistoryRepo::class, null, null)
            4 -> owner.getKoinScope().get(CustomListRepo::class, null, null)
            5 -> owner.getKoinScope().get(BillingManager::class, null, null)
            else -> owner.getKoinScope().get(VellaViaChecker::class, null, null)
        }
    }
}
