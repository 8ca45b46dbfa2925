/*
 * Wraps the series_detail layout as a set of typed view references. inflate builds the view tree
 * with no parent and casts its root to FrameLayout. The private constructor then looks up each
 * named child once. Callers reach those views through the public final fields instead of calling
 * findViewById again, and getRoot hands back the same root to be shown or attached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnenex.lit_iptv.R;

/**
 * View binding for layout series_detail (written by hand in the form of a generated binding).
 */
public final class SeriesDetailBinding {
    private final FrameLayout rootView;
    public final ImageView backdropImage;
    public final TextView titleText;
    public final TextView releaseDateText;
    public final TextView ratingText;
    public final TextView genreText;
    public final TextView plotText;
    public final Button playButton;
    public final ImageButton favoriteButton;
    public final LinearLayout seasonsLayout;
    public final RecyclerView episodesList;
    public final FrameLayout progressOverlay;

    /**
     * Each lookup runs once, here. A view whose id is absent from the inflated layout leaves its
     * field null, because findViewById returns null rather than throwing.
     */
    private SeriesDetailBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.backdropImage = rootView.findViewById(R.id.backdropImage);
        this.titleText = rootView.findViewById(R.id.titleText);
        this.releaseDateText = rootView.findViewById(R.id.releaseDateText);
        this.ratingText = rootView.findViewById(R.id.ratingText);
        this.genreText = rootView.findViewById(R.id.genreText);
        this.plotText = rootView.findViewById(R.id.plotText);
        this.playButton = rootView.findViewById(R.id.playButton);
        this.favoriteButton = rootView.findViewById(R.id.favoriteButton);
        this.seasonsLayout = rootView.findViewById(R.id.seasonsLayout);
        this.episodesList = rootView.findViewById(R.id.episodesList);
        this.progressOverlay = rootView.findViewById(R.id.progressOverlay);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SeriesDetailBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflated root itself comes back
        // unattached, so the caller must still add it to a window or container.
        View root = inflater.inflate(R.layout.series_detail, null, false);
        // The cast throws ClassCastException if the layout's root element is ever not a
        // FrameLayout.
        return new SeriesDetailBinding((FrameLayout) root);
    }
}
