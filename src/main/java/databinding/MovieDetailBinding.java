package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnenex.lit_iptv.R;

/**
 * View binding for layout movie_detail (written by hand in the form of a generated binding).
 */
public final class MovieDetailBinding {
    private final FrameLayout rootView;
    public final ImageView posterImage;
    public final LinearLayout contentContainer;
    public final LinearLayout detailsContainer;
    public final TextView title;
    public final TextView year;
    public final TextView duration;
    public final TextView rating;
    public final TextView genre;
    public final TextView director;
    public final LinearLayout videoInfoSection;
    public final TextView videoResolution;
    public final TextView audioCodec;
    public final TextView plot;
    public final TextView watchTimeMark;
    public final Button playButton;
    public final ImageButton favoriteIcon;
    public final Button audioTrackButton;
    public final Button subtitleButton;
    public final Button playerSettingsButton;
    public final LinearLayout castSection;
    public final LinearLayout castList;
    public final ProgressBar loadingIndicator;

    private MovieDetailBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.posterImage = rootView.findViewById(R.id.posterImage);
        this.contentContainer = rootView.findViewById(R.id.contentContainer);
        this.detailsContainer = rootView.findViewById(R.id.detailsContainer);
        this.title = rootView.findViewById(R.id.title);
        this.year = rootView.findViewById(R.id.year);
        this.duration = rootView.findViewById(R.id.duration);
        this.rating = rootView.findViewById(R.id.rating);
        this.genre = rootView.findViewById(R.id.genre);
        this.director = rootView.findViewById(R.id.director);
        this.videoInfoSection = rootView.findViewById(R.id.videoInfoSection);
        this.videoResolution = rootView.findViewById(R.id.videoResolution);
        this.audioCodec = rootView.findViewById(R.id.audioCodec);
        this.plot = rootView.findViewById(R.id.plot);
        this.watchTimeMark = rootView.findViewById(R.id.watchTimeMark);
        this.playButton = rootView.findViewById(R.id.playButton);
        this.favoriteIcon = rootView.findViewById(R.id.favoriteIcon);
        this.audioTrackButton = rootView.findViewById(R.id.audioTrackButton);
        this.subtitleButton = rootView.findViewById(R.id.subtitleButton);
        this.playerSettingsButton = rootView.findViewById(R.id.playerSettingsButton);
        this.castSection = rootView.findViewById(R.id.castSection);
        this.castList = rootView.findViewById(R.id.castList);
        this.loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static MovieDetailBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.movie_detail, null, false);
        return new MovieDetailBinding((FrameLayout) root);
    }
}
