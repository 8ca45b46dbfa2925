/*
 * Performs one player UI update chosen by type, and touches views, so it is posted to the main
 * thread (EpgLoader uses runOnUiThread). Type 0 and any unknown type redraw the EPG. Type 1 hides
 * the EPG container and type 2 shows the season/episode label. Type 3 reveals and wires the
 * episode navigation buttons, and type 4 reports that episodes failed to load and closes the
 * series panel.
 */
package app.player

import android.view.View
import android.widget.Toast

import com.telnenex.lit_iptv.player.PlayerActivity

class PlayerUiTask(private val activity: PlayerActivity, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> activity.updateEpgDisplay()
            1 -> activity.binding.epgContainer.setVisibility(View.GONE)
            2 -> {
                activity.binding.tvEpisodeInfo.setText(
                    "S${activity.seasonNumber}, E${activity.episodeNumber}"
                )
                activity.binding.tvEpisodeInfo.setVisibility(View.VISIBLE)
            }
            3 -> {
                activity.binding.nextEpisodeButton.setVisibility(View.VISIBLE)
                activity.binding.prevEpisodeButton.setVisibility(View.VISIBLE)
                activity.binding.nextEpisodeButton.setOnClickListener(PlayerControlsClickListener(activity, 21))
                activity.binding.prevEpisodeButton.setOnClickListener(PlayerControlsClickListener(activity, 20))
                activity.binding.episodesButton.setVisibility(View.VISIBLE)
                activity.binding.episodesButton.setOnClickListener(PlayerControlsClickListener(activity, 22))
            }
            4 -> {
                Toast.makeText(activity, "Failed to load episodes", Toast.LENGTH_SHORT).show()
                activity.closeSeriesPanel()
            }
            else -> activity.updateEpgDisplay()
        }
    }
}
