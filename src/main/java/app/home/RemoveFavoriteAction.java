package app.home;

import android.content.Context;
import android.widget.Toast;

import com.telnenex.lit_iptv.data.model.Channel;
import com.telnenex.lit_iptv.data.model.Movie;
import com.telnenex.lit_iptv.data.model.Series;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Removes one item from the custom list identified by favoriteKey, then refreshes the screen. The
 * item must have the type that kind implies, or the cast fails.
 */
public final class RemoveFavoriteAction implements Function0 {
    // 0 removes a series, 1 a channel, anything else a movie
    public final int kind;
    public final FavouritesFragment repo;
    public final String favoriteKey;
    public final Object item;
    public final Context context;

    public RemoveFavoriteAction(FavouritesFragment favouritesFragment, String str, Object item, Context context, int kind) {
        this.kind = kind;
        this.repo = favouritesFragment;
        this.favoriteKey = str;
        this.item = item;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                FavouritesFragment favouritesFragment = this.repo;
                // Series are removed by series id, while channels and movies are removed by stream
                // id.
                favouritesFragment.getCustomLists().removeItem(((Series) this.item).getSeriesId(), this.favoriteKey);
                // Every branch follows the same order: remove, update the content, rebuild the
                // chips, then show the toast.
                favouritesFragment.updateContent();
                favouritesFragment.refreshChips();
                // The toast uses the stored context rather than the fragment.
                Toast.makeText(this.context, "Removed", 0).show();
                return Unit.INSTANCE;
            case 1:
                FavouritesFragment favouritesFragment2 = this.repo;
                favouritesFragment2.getCustomLists().removeItem(((Channel) this.item).getStreamId(), this.favoriteKey);
                favouritesFragment2.updateContent();
                favouritesFragment2.refreshChips();
                Toast.makeText(this.context, "Removed", 0).show();
                return Unit.INSTANCE;
            default:
                FavouritesFragment favouritesFragment3 = this.repo;
                favouritesFragment3.getCustomLists().removeItem(((Movie) this.item).getStreamId(), this.favoriteKey);
                favouritesFragment3.updateContent();
                favouritesFragment3.refreshChips();
                Toast.makeText(this.context, "Removed", 0).show();
                return Unit.INSTANCE;
        }
    }
}
