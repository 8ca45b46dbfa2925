/*
 * Builds and shows the long-press menu for a channel on the home screen. The menu's contents
 * depend on the row type, the favourite state and whether the app is in M3U mode. Each entry is a
 * label paired with a no-argument action. The labels go into an AlertDialog, and the index of the
 * tapped label is used to run the paired action.
 */
package app.home

import android.app.AlertDialog
import com.telnenex.lit_iptv.data.model.Channel

/**
 * Invoked with the channel that was long-pressed. `customListId` only matters for
 * `RowType.CustomList` rows, and there it supplies the list to remove from.
 */
class ChannelLongPressHandler(private val fragment: HomeFragment, private val rowType: RowType, private val customListId: String?) : (Channel) -> Unit {

    override fun invoke(channel: Channel) {
            // The favourite check always uses the "live" type, so it decides which favourite
            // toggle label to offer.
            val isFav = fragment.favouritesStore.isFavorite(channel.streamId, "live")

            val items = mutableListOf<Pair<String, () -> Any?>>()

            // Context-specific item based on section type
            when (rowType) {
                RowType.WatchHistory -> items.add("\u2715 Remove from Recent Channels" to ChannelMenuAction(fragment, channel, 0))
                RowType.Favourite -> items.add("\u2715 Remove from Favourites" to ChannelMenuAction(fragment, channel, 1))
                // If a custom list row has a null `customListId`, it adds no removal entry and the
                // menu falls through to the standard items.
                RowType.CustomList -> {
                    customListId?.let { listId ->
                        items.add("\u2715 Remove from this list" to ChannelPlaylistClickHandler(fragment, listId, channel, 0))
                    }
                }
                else -> {} // No context-specific item for other rows
            }

            // Standard: Add/Remove from favourites
            if (rowType != RowType.Favourite) {
                if (isFav) {
                    items.add("\u2605 Remove from Favourites" to ChannelMenuAction(fragment, channel, 2))
                } else {
                    items.add("\u2606 Add to Favourites" to ChannelMenuAction(fragment, channel, 3))
                }
            }

            // Standard: Add to list (M3U only)
            if (fragment.preferences.isM3uMode()) {
                items.add("+ Add to List..." to ChannelMenuAction(fragment, channel, 4))
            }

            // Labels are taken in the same order as `items`, so the dialog's index maps straight
            // back to the matching action.
            val labels = items.map { it.first }.toTypedArray()
            AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(channel.name)
                .setItems(labels) { _, index -> items[index].second() }
                .setNegativeButton("Cancel", null)
                .show()
    }
}
