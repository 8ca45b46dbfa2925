/*
 * Runs one home-screen menu action on a movie or series, chosen by kind. The open kinds pass the
 * item as a Parcelable extra to the matching detail activity. The favourite kinds make the store
 * call, start a favourites sync without waiting for it, reload the home sections and show a fixed
 * removal toast.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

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
 * Menu actions of the home screen for movies and series; {@code kind} selects which:
 * <ul>
 *   <li>0, 3 — open the series detail screen</li>
 *   <li>1 and any unknown kind — open the movie detail screen</li>
 *   <li>2 — remove a movie from the favourites</li>
 *   <li>4 — remove a series from the favourites</li>
 * </ul>
 */
public final class DetailMenuAction implements Function0 {

    public final int kind;
    public final HomeFragment owner;
    /**
     * A Series for kinds 0, 3 and 4, and a Movie for every other kind; the casts below throw
     * ClassCastException if it is not.
     */
    public final Object item;

    public DetailMenuAction(HomeFragment owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Context context = owner.requireContext();
                Intent intent = new Intent(context, SeriesDetailActivity.class)
                        .putExtra("series", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 1: {
                Context context = owner.requireContext();
                Intent intent = new Intent(context, MovieDetailActivity.class)
                        .putExtra("movie", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 2: {
                // The toast always says removed, so this kind is only meant for items already
                // marked as favourites.
                owner.getFavouritesStore().toggleFavorite(((Movie) item).getStreamId(), "movie");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> HomeFavouritesSyncKt.syncFavourites(owner, cont));
                // The sections reload right after the launch and do not wait for the sync.
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            // Same steps as case 0.
            case 3: {
                Context context = owner.requireContext();
                Intent intent = new Intent(context, SeriesDetailActivity.class)
                        .putExtra("series", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
            // Series are toggled by their series id under "series", movies by their stream id
            // under "movie".
            case 4: {
                owner.getFavouritesStore().toggleFavorite(((Series) item).getSeriesId(), "series");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> HomeFavouritesSyncKt.syncFavourites(owner, cont));
                owner.loadSections();
                Toast.makeText(owner.requireContext(), "Removed from favourites", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            // Same steps as case 1, so an unknown kind opens the movie screen.
            default: {
                Context context = owner.requireContext();
                Intent intent = new Intent(context, MovieDetailActivity.class)
                        .putExtra("movie", (Parcelable) item);
                owner.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}
