/*
 * Builds long-press menus for content items. Depending on kind, it either shows a dialog itself or
 * forwards the press to a callback held by an adapter. The dialog branches gather labels and
 * actions in two parallel lists, so the tapped index picks the matching action. The list-fragment
 * menu toggles favourites and adds to a list. The favourites menu offers details and removal,
 * depending on the fragment's current filter.
 */
package app.home

import android.app.AlertDialog
import android.view.View
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

/**
 * Long-press handler shared by several screens. `kind` decides how `owner` is cast: 0 needs a
 * BaseListFragment, 1 a ContentAdapter, 2 a ChannelListAdapter, and any other value a
 * FavouritesFragment. A mismatched owner throws ClassCastException on the first long press.
 */
class ItemActionListener(
    private val owner: Any,
    private val item: Any,
    private val kind: Int,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return when (kind) {
            0 -> {
                val fragment = owner as BaseListFragment
                val context = fragment.requireContext()
                // The destructured values are typed Any, which is why the casts below are needed.
                // Channels and movies use streamId, while series use seriesId. Channels are looked
                // up under "live" though displayed as "channel". Unrecognised items return true,
                // consuming the press without a menu.
                val (name, id, displayType, contentTypeStr) =
                    when (item) {
                        is Channel -> arrayOf(item.name, item.streamId, "channel", "live")
                        is Movie -> arrayOf(item.name, item.streamId, "movie", "movie")
                        is Series -> arrayOf(item.name, item.seriesId, "series", "series")
                        else -> return true
                    }
                val isFav = fragment.favouritesStore.isFavorite(id as Int, contentTypeStr as String)
                val options = mutableListOf<String>()
                val actions = mutableListOf<() -> Any?>()
                // Options and actions must be added in the same order, because the dialog picks an
                // action by the position of the tapped option.
                options.add(if (isFav) "Remove from Favourites" else "Add to Favourites")
                actions.add(FavoriteToggleAction(fragment, contentTypeStr, id, context, isFav))
                options.add("Add to List...")
                actions.add(AddToListAction(fragment, name as String, displayType as String, id))
                AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(name)
                    .setItems(options.toTypedArray()) { _, which -> actions[which]() }
                    .setNegativeButton("Cancel", null)
                    .show()
                // Returning true marks the long press as consumed.
                true
            }
            1 -> {
                val adapter = owner as ContentAdapter
                adapter.onItemLongClick?.invoke(item)
                // When no callback is set this returns false, so the press is left unconsumed.
                // Kind 2 follows the same rule with longClickHandler.
                adapter.onItemLongClick != null
            }
            2 -> {
                val adapter = owner as ChannelListAdapter
                adapter.longClickHandler?.invoke(item as Channel)
                adapter.longClickHandler != null
            }
            else -> {
                val fragment = owner as FavouritesFragment
                val context = fragment.requireContext()
                val options = mutableListOf<String>()
                val actions = mutableListOf<() -> Any?>()
                val name =
                    when (val item = item) {
                        is Channel -> {
                            // A filter such as "list_12" yields listId "12" and offers removal
                            // from that list. A filter starting with "fav" offers favourite
                            // removal instead.
                            if (fragment.selectedFilter.startsWith("list_")) {
                                val listId = fragment.selectedFilter.removePrefix("list_")
                                options.add("Remove from List")
                                actions.add(RemoveFavoriteAction(fragment, listId, item, context, 1))
                            }
                            if (fragment.selectedFilter.startsWith("fav")) {
                                options.add("Remove from Favourites")
                                actions.add(FavoriteAction(fragment, item, context, 1))
                            }
                            // A channel gets no details entry. If the filter matches neither
                            // prefix, it has no options and no dialog appears.
                            item.name
                        }
                        is Movie -> {
                            // Movies and series always get "View Details" first, so their dialog
                            // always shows.
                            options.add("View Details")
                            actions.add(FavoriteAction(fragment, context, item, 2))
                            if (fragment.selectedFilter.startsWith("list_")) {
                                val listId = fragment.selectedFilter.removePrefix("list_")
                                options.add("Remove from List")
                                actions.add(RemoveFavoriteAction(fragment, listId, item, context, 2))
                            }
                            if (fragment.selectedFilter.startsWith("fav")) {
                                options.add("Remove from Favourites")
                                actions.add(FavoriteAction(fragment, item, context, 3))
                            }
                            item.name
                        }
                        is Series -> {
                            options.add("View Details")
                            actions.add(FavoriteAction(fragment, context, item, 4))
                            if (fragment.selectedFilter.startsWith("list_")) {
                                val listId = fragment.selectedFilter.removePrefix("list_")
                                options.add("Remove from List")
                                actions.add(RemoveFavoriteAction(fragment, listId, item, context, 0))
                            }
                            if (fragment.selectedFilter.startsWith("fav")) {
                                options.add("Remove from Favourites")
                                actions.add(FavoriteAction(fragment, item, context, 0))
                            }
                            item.name
                        }
                        else -> return true
                    }
                // An empty menu skips the dialog but still returns true, so the press counts as
                // handled.
                if (options.isNotEmpty()) {
                    AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(name)
                        .setItems(options.toTypedArray()) { _, which -> actions[which]() }
                        .setNegativeButton("Cancel", null)
                        .show()
                }
                true
            }
        }
    }
}
