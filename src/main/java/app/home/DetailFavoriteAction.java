/*
 * Changes the favourite state of a movie or series from the home screen, starts a background
 * favourites sync, reloads the home sections and shows a toast.
 */
package app.home;

import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.telnenex.lit_iptv.data.model.Movie;
import com.telnenex.lit_iptv.data.model.Series;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * Toggles the favourite state of a movie or series from the home screen and reports the result.
 * {@code kind} 0 handles a movie, any other value a series.
 */
public final class DetailFavoriteAction implements Function0 {

    public final int kind;
    public final HomeFragment owner;
    public final Object item;
    /**
     * It only picks the toast text; nothing here checks it against the store's state after the
     * toggle.
     */
    public final boolean removed;

    public DetailFavoriteAction(HomeFragment owner, Object item, boolean removed, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.removed = removed;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case KIND_MOVIE: {
                owner.getFavouritesStore().toggleFavorite(((Movie) item).getStreamId(), "movie");
                // launch returns without waiting for the sync, so loadSections and the toast run
                // right away while the sync continues in the fragment's lifecycle scope.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> HomeFavouritesSyncKt.syncFavourites(owner, cont));
                owner.loadSections();
                String label = removed ? "Removed from favourites" : "Added to favourites";
                Toast.makeText(owner.requireContext(), label, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            default: {
                // Series are keyed by their series id under "series", while movies use their
                // stream id under "movie".
                owner.getFavouritesStore().toggleFavorite(((Series) item).getSeriesId(), "series");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, (scope, cont) -> HomeFavouritesSyncKt.syncFavourites(owner, cont));
                owner.loadSections();
                String label = removed ? "Removed from favourites" : "Added to favourites";
                Toast.makeText(owner.requireContext(), label, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * It is the only kind named; every other value reaches the series branch.
     */
    private static final int KIND_MOVIE = 0;
}
