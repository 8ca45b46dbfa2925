/*
 * Finds each view of the player layout once, when the binding is built, and keeps it as a typed
 * field for PlayerActivity. The constructor is private, so inflate is the only way in. It inflates
 * the layout without a parent and passes the root on, and the field initialisers then run the
 * lookups in declaration order.
 */
package com.telnenex.lit_iptv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.telnenex.lit_iptv.R

/**
 * View binding for res/layout/activity_player.xml, written by hand.
 */
class ActivityPlayerBinding private constructor(val root: FrameLayout) {
    /**
     * Each field is non-null, so an id missing from the layout fails here, during inflate, rather
     * than at first use.
     */
    val playerView: PlayerView = root.findViewById(R.id.player_view)
    val subtitleOverlay: TextView = root.findViewById(R.id.subtitle_overlay)
    /**
     * loadingIndicator is typed only as View, so callers can change its visibility and nothing
     * specific to its widget class.
     */
    val loadingIndicator: View = root.findViewById(R.id.loading_indicator)
    val loadingText: TextView = root.findViewById(R.id.loading_text)
    /** Seek overlay ("+10s"). */
    val seekOverlay: TextView = root.findViewById(R.id.seek_overlay)
    val errorLayout: View = root.findViewById(R.id.error_layout)
    val errorText: TextView = root.findViewById(R.id.error_text)
    val retryButton: Button = root.findViewById(R.id.retry_button)

    /**
     * PlayerActivity tests this overlay's visibility to decide between showing and hiding the
     * controls.
     */
    val controlsOverlay: View = root.findViewById(R.id.controls_overlay)
    val tvTitle: TextView = root.findViewById(R.id.tv_player_title)
    val tvEpisodeInfo: TextView = root.findViewById(R.id.tv_episode_info)
    val epgContainer: View = root.findViewById(R.id.epg_container)
    val nowPlayingText: TextView = root.findViewById(R.id.now_playing_text)
    val epgProgress: ProgressBar = root.findViewById(R.id.epg_progress)
    val nextProgramText: TextView = root.findViewById(R.id.next_program_text)
    val seekRow: View = root.findViewById(R.id.seek_row)
    /** Position, seek bar (per mille) and duration. */
    val timePosition: TextView = root.findViewById(R.id.time_position)
    val seekBar: SeekBar = root.findViewById(R.id.seek_bar)
    val timeDuration: TextView = root.findViewById(R.id.time_duration)
    /**
     * The episode buttons are text Buttons, while the seek and play controls are ImageButtons;
     * updatePlayPauseIcon swaps the play/pause icon.
     */
    val prevEpisodeButton: Button = root.findViewById(R.id.prev_episode_button)
    val seekBackButton: ImageButton = root.findViewById(R.id.seek_back_button)
    val playPauseButton: ImageButton = root.findViewById(R.id.play_pause_button)
    val seekForwardButton: ImageButton = root.findViewById(R.id.seek_forward_button)
    val nextEpisodeButton: Button = root.findViewById(R.id.next_episode_button)
    val episodesButton: Button = root.findViewById(R.id.episodes_button)
    val subtitleButton: Button = root.findViewById(R.id.subtitle_button)
    val audioButton: Button = root.findViewById(R.id.audio_button)
    val favouriteButton: Button = root.findViewById(R.id.favourite_button)
    val addToListButton: Button = root.findViewById(R.id.add_to_list_button)

    /** Episode panel: season spinner and episode list. */
    val seriesPanel: View = root.findViewById(R.id.series_panel)
    val seasonSpinner: Spinner = root.findViewById(R.id.season_spinner)
    val closePanelButton: Button = root.findViewById(R.id.close_panel_button)
    val episodesList: RecyclerView = root.findViewById(R.id.episodes_list)

    /** Next-episode countdown: its text and two buttons. */
    val nextEpisodeOverlay: View = root.findViewById(R.id.next_episode_overlay)
    val nextEpisodeCountdown: TextView = root.findViewById(R.id.next_episode_countdown)
    val nextEpisodePlayButton: Button = root.findViewById(R.id.next_episode_play_button)
    val nextEpisodeCancelButton: Button = root.findViewById(R.id.next_episode_cancel_button)

    companion object {
        // @JvmStatic lets Java call ActivityPlayerBinding.inflate without Companion, and the
        // layout's root must be a FrameLayout or the cast throws.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPlayerBinding =
            ActivityPlayerBinding(inflater.inflate(R.layout.activity_player, null, false) as FrameLayout)
    }
}
