/*
 * Handles taps on the player's controls with one listener class whose action index, fixed at
 * construction, selects the behavior in a when block. Each case works directly on PlayerActivity
 * state, its player and its repositories. Several indices share the same behavior. Most cases end
 * with restartAutoHide so the controls stay on screen after interaction; cases 0, 1, 4, 5, 6, 14
 * and the fallback never call it.
 */
package app.player

import android.app.AlertDialog
import android.view.View
import android.widget.Toast
import androidx.media3.common.C
import com.telnenex.lit_iptv.player.PlayerActivity

internal class PlayerControlsClickListener(private val activity: PlayerActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // retryCount is cleared before prepare so the retry logic counts from zero again
                // after a manual retry.
                activity.retryCount = 0
                activity.binding.errorLayout.visibility = View.GONE
                activity.player.prepare()
                activity.player.playWhenReady = true
            }
            1 -> {
                activity.closeSeriesPanel()
            }
            2 -> {
                val id = activity.streamId
                // With no stream id nothing happens, and the auto-hide timer is not restarted
                // either.
                if (id != null) {
                    val streamId = id.toInt()
                    val repo = activity.favoritesRepo.value
                    repo.toggleFavorite(streamId, "live")
                    activity.updateFavouriteButton()
                    // State is read back after the toggle, so the toast reports the resulting
                    // state rather than the previous one.
                    val isFav = activity.favoritesRepo.value.isFavorite(streamId, "live")
                    val toastMsg = if (isFav) "Added to favourites" else "Removed from favourites"
                    Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show()
                    activity.restartAutoHide()
                }
            }
            3 -> {
                val id = activity.streamId
                if (id != null) {
                    val streamId = id.toInt()
                    val repo = activity.customListRepo.value
                    val liveLists = repo.getListsByContentType("channel")
                    val items = mutableListOf<Pair<String, () -> Unit>>()
                    // The create entry always comes first, so dialog position 0 is the create
                    // action and each list sits one position after its index in liveLists.
                    items.add(Pair("\u271a Create new list...", NewListDialog(activity, streamId)))
                    for (list in liveLists) {
                        val isInList = streamId in list.itemIds
                        val label = if (isInList) "\u2713 ${list.name} (remove)" else list.name
                        // Labels mark lists that already hold the stream, and ToggleTask receives
                        // that flag along with the list and the id.
                        items.add(Pair(label, ToggleTask(isInList, activity, list, streamId, 0)))
                    }
                    AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(activity.currentTitle)
                        .setItems(items.map { it.first }.toTypedArray(), ItemClickHandler(items, 0))
                        .setNegativeButton("Cancel", null)
                        .show()
                }
                // Unlike case 2, this runs even when streamId is null.
                activity.restartAutoHide()
            }
            4 -> {
                activity.playNextEpisode()
            }
            5 -> {
                activity.nextEpisodeDismissed = true
                activity.nextEpisodeJob?.cancel(null)
                activity.binding.nextEpisodeOverlay.visibility = View.GONE
            }
            6 -> {
                val player = activity.player
                // playWhenReady, unlike isPlaying, stays true while buffering, so a tap then pauses.
                val playWhenReady = player.playWhenReady
                if (playWhenReady) player.pause() else player.play()
                activity.updatePlayPauseIcon()
            }
            // Cases 7, 11 and 20 behave the same, as do 8, 12 and 21, 9 and 15, 10 and 16, and 13
            // and 17.
            7 -> {
                activity.playPreviousEpisode()
                activity.restartAutoHide()
            }
            8 -> {
                activity.playNextEpisode()
                activity.restartAutoHide()
            }
            9 -> {
                activity.player.seekBack()
                activity.showSeekOverlay("-10s")
                activity.restartAutoHide()
            }
            10 -> {
                activity.player.seekForward()
                activity.showSeekOverlay("+10s")
                activity.restartAutoHide()
            }
            11 -> {
                activity.playPreviousEpisode()
                activity.restartAutoHide()
            }
            12 -> {
                activity.playNextEpisode()
                activity.restartAutoHide()
            }
            13 -> {
                activity.showSubtitleTrackDialog()
                activity.restartAutoHide()
            }
            14 -> {
                activity.openSeriesPanel()
            }
            15 -> {
                activity.player.seekBack()
                activity.showSeekOverlay("-10s")
                activity.restartAutoHide()
            }
            16 -> {
                activity.player.seekForward()
                activity.showSeekOverlay("+10s")
                activity.restartAutoHide()
            }
            17 -> {
                activity.showSubtitleTrackDialog()
                activity.restartAutoHide()
            }
            18 -> {
                val player = activity.player
                // Only audio groups are kept. Their order matches the labels, so a chosen position
                // points at the same group in the list passed to DialogClickListener.
                val groups = player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }

                if (groups.isEmpty()) {
                    Toast.makeText(activity, "No audio tracks available", Toast.LENGTH_SHORT).show()
                } else {
                    // Labels are built from each group's first format, numbered from 1, and empty
                    // parts are dropped. For example, language en, no label, codecs ac-3 and 6
                    // channels give Track 1 with EN, ac-3 and 5.1 joined by the separator, and a
                    // marker is appended when the group is selected.
                    val labels = groups.mapIndexed { i, group ->
                        val fmt = group.getTrackFormat(0)
                        val lang = fmt.language?.uppercase() ?: ""
                        val langName = fmt.label ?: ""
                        val codec = fmt.codecs ?: ""
                        // Channel counts other than 1, 2, 6 and 8 show as Nch, such as 4ch, and
                        // counts of zero or below add nothing.
                        val ch = when (fmt.channelCount) {
                            2 -> "Stereo"; 6 -> "5.1"; 8 -> "7.1"; 1 -> "Mono"
                            else -> if (fmt.channelCount > 0) "${fmt.channelCount}ch" else ""
                        }
                        val parts = listOf(lang, langName, codec, ch).filter { it.isNotEmpty() }
                        val sel = if (group.isSelected) " \u2713" else ""
                        "Track ${i + 1}: ${parts.joinToString(" \u00b7 ")}$sel"
                    }.toTypedArray()

                    AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Audio Tracks")
                        .setItems(labels, DialogClickListener(groups, activity, labels, 0))
                        .setNegativeButton("Cancel", null)
                        .show()
                }
                // This runs whether or not any audio track was found.
                activity.restartAutoHide()
            }
            19 -> {
                Toast.makeText(activity, "Player settings coming soon", Toast.LENGTH_SHORT).show()
                activity.restartAutoHide()
            }
            20 -> {
                activity.playPreviousEpisode()
                activity.restartAutoHide()
            }
            21 -> {
                activity.playNextEpisode()
                activity.restartAutoHide()
            }
            else -> {
                // Any index not listed above, including negatives, opens the series panel just
                // like 14.
                activity.openSeriesPanel()
            }
        }
    }
}
