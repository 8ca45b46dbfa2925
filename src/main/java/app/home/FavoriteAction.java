/*
 * Handles the item actions of the favourites screen, chosen by kind. Removals call the store with
 * the item's id and its content type, start a favourites sync that runs on its own, then redraw
 * the content and the chips and show a toast. Opening a detail screen puts the item into an Intent
 * as a Parcelable extra. The two constructors set the same fields and differ only in parameter
 * order.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.telnenex.lit_iptv.data.model.Channel;
import com.telnenex.lit_iptv.data.model.Movie;
import com.telnenex.lit_iptv.data.model.Series;
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity;
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * Callbacks of the favourites screen: removing a series, channel or movie from the favourites,
 * or opening the detail screen of a movie or series. {@code kind} selects the action.
 */
public final class FavoriteAction implements Function0 {

    public final int kind;
    public final FavouritesFragment owner;
    /**
     * Toasts and Intents use this stored context rather than the fragment's own context.
     */
    public final Context context;
    public final Object item; // Series, Channel or Movie depending on `kind`

    public FavoriteAction(FavouritesFragment owner, Context context, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // The item must be a Series here; it is keyed by its series id under "series".
            case KIND_REMOVE_SERIES: {
                owner.getFavouritesStore().toggleFavorite(((Series) item).getSeriesId(), "series");
                // launch does not wait for the refresh to complete, so updateContent and
                // refreshChips update the screen without waiting for it.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> FavouritesSyncKt.syncFavourites(owner, cont));
                // The content is redrawn before the chips are refreshed, and both read the store
                // right after the toggle.
                owner.updateContent();
                owner.refreshChips();
                Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case KIND_REMOVE_CHANNEL: {
                // Channels go in under "live" with their stream id.
                owner.getFavouritesStore().toggleFavorite(((Channel) item).getStreamId(), "live");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> FavouritesSyncKt.syncFavourites(owner, cont));
                owner.updateContent();
                owner.refreshChips();
                Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            case KIND_OPEN_MOVIE: {
                // A Movie is put in as a Parcelable under the "movie" key.
                Intent intent = new Intent(context, MovieDetailActivity.class)
                        .putExtra("movie", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
            case KIND_REMOVE_MOVIE: {
                // Movies are keyed by their stream id under "movie".
                owner.getFavouritesStore().toggleFavorite(((Movie) item).getStreamId(), "movie");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> FavouritesSyncKt.syncFavourites(owner, cont));
                owner.updateContent();
                owner.refreshChips();
                Toast.makeText(context, "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            default: {
                // Any other kind opens the series detail screen.
                Intent intent = new Intent(context, SeriesDetailActivity.class)
                        .putExtra("series", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Same fields as the first constructor with item and context swapped, so a call picks its
     * overload only by argument order.
     */
    public FavoriteAction(FavouritesFragment owner, Object item, Context context, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.context = context;
    }

    /**
     * Kind 4 and above, and negative kinds, reach the default branch and open the series screen.
     */
    private static final int KIND_REMOVE_SERIES = 0;
    private static final int KIND_REMOVE_CHANNEL = 1;
    private static final int KIND_OPEN_MOVIE = 2;
    private static final int KIND_REMOVE_MOVIE = 3;
}
