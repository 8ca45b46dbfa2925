/*
 * A no-argument callback that opens a detail screen for an item shown on the home fragment, then
 * returns Unit. The item must be the type that kind names, or the cast fails. It travels to the
 * new activity as the Parcelable extra "series" or "movie".
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.telnenex.lit_iptv.data.model.Movie;
import com.telnenex.lit_iptv.data.model.Series;
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity;
import com.telnenex.lit_iptv.ui.detail.SeriesDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenDetailAction implements Function0 {
    // 0 opens the series detail screen, anything else the movie detail screen
    public final int kind;
    public final HomeFragment fragment;
    public final Parcelable item;

    public OpenDetailAction(HomeFragment fragment, Parcelable item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // requireContext throws when the fragment is not attached, so this action must run
                // only while it is attached.
                Context context = fragment.requireContext();
                fragment.startActivity(new Intent(context, SeriesDetailActivity.class).putExtra("series", (Series) this.item));
                return Unit.INSTANCE;
            }
            default: {
                Context context = fragment.requireContext();
                fragment.startActivity(new Intent(context, MovieDetailActivity.class).putExtra("movie", (Movie) this.item));
                return Unit.INSTANCE;
            }
        }
    }
}
