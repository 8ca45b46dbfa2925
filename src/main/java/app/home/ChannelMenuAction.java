/*
 * Carries out one home-screen action on a channel, chosen by kind when invoke runs: dropping it
 * from the recent channels, a favourites change, an Add to List dialog, or a dialog for naming a
 * new list. Kind 4 builds one row per channel list plus a leading create row. Each row pairs a
 * label with another Function0, either a ChannelMenuAction of kind 5 or a ListToggleAction, and
 * the rows go to ItemClickHandler. The non-dialog branches save first, then call
 * owner.loadSections() so the home sections show the change, then show a toast.
 */
package app.home;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenex.lit_iptv.data.model.Channel;

import java.util.ArrayList;

import app.content.CustomList;
import app.player.ItemClickHandler;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Channel menu actions of the home screen; {@code kind} selects which.
 */
public final class ChannelMenuAction implements Function0 {

    /**
     * 0 removes from recents, 1 to 3 make the same favourites call, 4 opens the list dialog, and
     * any other value (kind 4 creates 5) opens the new-list dialog.
     */
    public final int kind;
    public final HomeFragment owner;
    public final Channel channel;

    public ChannelMenuAction(HomeFragment owner, Channel channel, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Remove from the recent channels
                ArrayList<Integer> current =
                        new ArrayList<>(owner.getPreferences().getRecentChannels());
                // The Integer cast selects remove(Object), so the entry equal to the stream id is
                // removed rather than the entry at that position; an id that is not in the list
                // leaves it unchanged.
                current.remove((Integer) channel.getStreamId());
                // The edited copy is saved back whole; the list returned by the preferences is
                // never modified in place.
                owner.getPreferences().saveRecentChannels(current);
                // Reloading only after the save lets the recent section be rebuilt without the
                // channel.
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Removed from recent channels", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            // Cases 1, 2 and 3 make the identical toggleFavorite call; only the toast text
            // differs, so the store decides the outcome and the message is fixed by kind.
            case 1: {
                // Toggle a favourite channel off
                owner.getFavouritesStore().toggleFavorite(channel.getStreamId(), "live");
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 2: {
                // Toggle a favourite channel off
                owner.getFavouritesStore().toggleFavorite(channel.getStreamId(), "live");
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 3: {
                // Toggle the channel into the favourites
                owner.getFavouritesStore().toggleFavorite(channel.getStreamId(), "live");
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 4: {
                // Add-to-list dialog (add/remove for this channel)
                ArrayList<CustomList> lists = new ArrayList<>(owner.getCustomListStore().getListsByContentType("channel"));
                // Each Pair holds the row label and the Function0 that runs when that row is
                // picked.
                ArrayList<Pair> mainRows = new ArrayList<Pair>();

                // "Create new list..." action
                ChannelMenuAction newListDialog = new ChannelMenuAction(owner, channel, 5);
                // The create row is added before any list, so it is row 0 even when the channel
                // has no lists yet.
                mainRows.add(new Pair("✚ Create new list...", newListDialog));

                // Existing lists with checkmark/remove variants
                for (int i = 0; i < lists.size(); i++) {
                    final CustomList list = lists.get(i);
                    // Membership is judged by the list's itemIds holding the stream id, and it
                    // sets both the label and the direction of the ListToggleAction.
                    final boolean inList = list.itemIds.contains(channel.getStreamId());
                    // A list named Sports that already holds the channel shows as "✓ Sports
                    // (remove)"; otherwise only the plain name is shown.
                    String label = inList ? "✓ " + list.name + " (remove)" : list.name;
                    ListToggleAction listToggle = new ListToggleAction(inList, owner, list, channel);
                    mainRows.add(new Pair(label, listToggle));
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(owner.requireContext(),
                        android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Add to List");
                // Labels are copied in mainRows order, the same list handed to ItemClickHandler,
                // so a dialog row and its Pair share one position.
                ArrayList<String> labels = new ArrayList<String>(mainRows.size());
                for (int i = 0; i < mainRows.size(); i++) {
                    labels.add((String) mainRows.get(i).getFirst());
                }
                dialog.setItems((CharSequence[]) labels.toArray(new String[0]),
                        new ItemClickHandler(mainRows, 5))
                        .setNegativeButton("Cancel", null)
                        .show();
                return Unit.INSTANCE;
            }
            default: {
                // New-list dialog
                TextView input = new EditText(owner.requireContext());
                input.setHint("List name");

                AlertDialog.Builder createDialog = new AlertDialog.Builder(owner.requireContext(),
                        android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("New List")
                        .setView(input)
                        .setPositiveButton("Create",
                                new app.player.DialogClickListener(input, owner, channel, 3))
                        .setNegativeButton("Cancel", null);
                createDialog.show();

                return Unit.INSTANCE;
            }
        }
    }
}
