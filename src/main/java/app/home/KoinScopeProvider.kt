/*
 * Maps an integer id to one of three types and fetches it from the search fragment's Koin scope on
 * every call, with nothing cached.
 */
package app.home

import app.content.ContentRepository
import app.data.store.PreferencesStore
import app.subtitles.XtreamRepository
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope

// Resolves the dependency selected by id from the fragment's Koin scope
class KoinScopeProvider(
    private val owner: SearchFragment,
    val id: Int,
) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        // Ids 0 and 1 pick fixed types; every other id, negatives included, resolves
        // PreferencesStore.
        return when (id) {
            0 -> owner.getKoinScope().get(ContentRepository::class, null, null)
            1 -> owner.getKoinScope().get(XtreamRepository::class, null, null)
            else -> owner.getKoinScope().get(PreferencesStore::class, null, null)
        }
    }
}
