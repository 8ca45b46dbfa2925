/*
 * Each branch takes a key from its item and passes it with listId to removeItem: the series id for
 * a series, the stream id for a channel or a movie. It then calls updateContent, then
 * refreshChips, and finally shows a short toast through the stored context.
 */
package app.home;

import android.content.Context;
import android.widget.Toast;

import com.telnenex.lit_iptv.data.model.Channel;
import com.telnenex.lit_iptv.data.model.Movie;
import com.telnenex.lit_iptv.data.model.Series;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Removes one item from the custom list identified by listId, then refreshes the screen. The
 * item must have the type that kind implies, or the cast fails.
 */
public final class RemoveFavoriteAction implements Function0 {
    // 0 removes a series, 1 a channel, anything else a movie
    public final int kind;
    /**
     * The fragment provides the custom-list store that every branch edits.
     */
    public final FavouritesFragment fragment;
    public final String listId;
    public final Object item;
    /**
     * Used only for the toast, kept apart from the fragment.
     */
    public final Context context;

    public RemoveFavoriteAction(FavouritesFragment fragment, String listId, Object item, Context context, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.listId = listId;
        this.item = item;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                fragment.getCustomLists().removeItem(((Series) this.item).getSeriesId(), this.listId);
                // All three branches update the content before refreshing the chips.
                fragment.updateContent();
                fragment.refreshChips();
                Toast.makeText(this.context, "Removed", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case 1: {
                fragment.getCustomLists().removeItem(((Channel) this.item).getStreamId(), this.listId);
                fragment.updateContent();
                fragment.refreshChips();
                Toast.makeText(this.context, "Removed", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            default: {
                fragment.getCustomLists().removeItem(((Movie) this.item).getStreamId(), this.listId);
                fragment.updateContent();
                fragment.refreshChips();
                Toast.makeText(this.context, "Removed", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
        }
    }
}
