/*
 * Changes the favourite state of one item of a BaseListFragment, starts a favourites sync in that
 * fragment's lifecycle scope, and shows a toast at once. Unlike the home and favourites actions,
 * no list reload happens here.
 */
package app.home;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * Toggles the favourite state of an item of a {@link BaseListFragment} and reports the result.
 */
public final class FavoriteToggleAction implements Function0 {

    public final BaseListFragment fragment;
    public final String contentType;
    /**
     * Passed with contentType as given, so one stream id can stand for a channel, movie or series.
     */
    public final int streamId;
    public final Context context;
    public final boolean removed;

    public FavoriteToggleAction(BaseListFragment fragment, String contentType, int streamId,
                                Context context, boolean removed) {
        this.fragment = fragment;
        this.contentType = contentType;
        this.streamId = streamId;
        this.context = context;
        this.removed = removed;
    }

    @Override
    public final Object invoke() {
        fragment.getFavouritesStore().toggleFavorite(streamId, contentType);
        // The sync is only launched; the toast appears without waiting for it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, cont) -> ListFavouritesSyncKt.syncFavourites(fragment, cont));
        // removed reflects the state before the toggle as the caller saw it, so true gives
        // "Removed" and false gives "Added to Favourites".
        String label = removed ? "Removed" : "Added to Favourites";
        Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
