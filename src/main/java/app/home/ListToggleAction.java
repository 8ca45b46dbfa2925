/*
 * Adds a channel to a custom list or removes it from that list, shows a toast and reloads the home
 * sections.
 */
package app.home;

import android.widget.Toast;

import com.telnenex.lit_iptv.data.model.Channel;

import app.content.CustomList;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Adds a channel to a custom list, or removes it when it is already in the list.
 */
public final class ListToggleAction implements Function0 {

    /**
     * Set when the dialog row was built, so the direction is fixed then and is not read again from
     * the list.
     */
    public final boolean wasInList;
    public final HomeFragment owner;
    public final CustomList list;
    public final Channel channel;

    public ListToggleAction(boolean wasInList, HomeFragment owner, CustomList list, Channel channel) {
        this.wasInList = wasInList;
        this.owner = owner;
        this.list = list;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        if (wasInList) {
            // Both calls use the channel's stream id and the list's id; only the direction
            // differs.
            owner.getCustomListStore().removeItem(channel.getStreamId(), list.id);
            Toast.makeText(owner.requireContext(), "Removed from " + list.name, Toast.LENGTH_SHORT).show();
        } else {
            owner.getCustomListStore().addItem(channel.getStreamId(), list.id);
            Toast.makeText(owner.requireContext(), "Added to " + list.name, Toast.LENGTH_SHORT).show();
        }
        // The reload runs after either branch so the list rows and sections reflect the change.
        owner.loadSections();
        return Unit.INSTANCE;
    }
}
