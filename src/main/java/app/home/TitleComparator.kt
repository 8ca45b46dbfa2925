/*
 * Orders items by name, lowercased with Locale.ROOT so the result does not vary with device
 * language. sortOrder 0 is ascending ("apple" before "Banana"), and any other value swaps the
 * arguments to sort descending.
 */
package app.home

import java.util.Locale

class TitleComparator(
    private val fragment: BaseListFragment,
    private val sortOrder: Int,
) : Comparator<Any> {
    override fun compare(
        a: Any?,
        b: Any?,
    ): Int {
        return when (sortOrder) {
            0 -> {
                val x = BaseListFragment.nameOf(a).lowercase(Locale.ROOT)
                val y = BaseListFragment.nameOf(b).lowercase(Locale.ROOT)
                compareValues(x, y)
            }
            else -> {
                val x = BaseListFragment.nameOf(b).lowercase(Locale.ROOT)
                val y = BaseListFragment.nameOf(a).lowercase(Locale.ROOT)
                compareValues(x, y)
            }
        }
    }
}
