/*
 * Lets the user pick a default playback quality from a fixed list of five. onCreateActions builds
 * one parent row whose sub-actions are the qualities, with ids 100 + index.
 * onSubGuidedActionClicked decodes an id back to a list index, saves that quality and refreshes
 * the parent row. Both methods depend on the same list order.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.widget.GuidanceStylist.Guidance
import app.main.tasks.DependencyFactory

import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction

import com.telnenex.lit_iptv.R

class QualitySettingsFragment : GuidedStepSupportFragment() {

    private val settingsRepo by lazy { DependencyFactory.provideSettingsRepository(requireContext()) }

    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        return Guidance(
            getString(R.string.video_quality),
            "Video playback settings",
            null,
            null,
        )
    }

    override fun onCreateActions(list: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Must match the list in onSubGuidedActionClicked entry for entry, since a quality's
        // position becomes its id.
        val qualities = listOf("Auto", "SD", "HD", "FHD", "4K")
        val currentQuality = settingsRepo.getDefaultQuality()

        list.add(SettingsAction().apply {
            id = 1L
            title = "Default Quality"
            editTitle = null
            description = currentQuality
            editDescription = null
            editingMode = 0
            titleInputType = 524289
            descInputType = 524289
            titleEditInputType = 1
            descEditInputType = 1
            flags = 112
            // One checkable sub-action per quality; the stored one is checked
            subActions = qualities.mapIndexed { index, quality ->
                SettingsAction().apply {
                    id = 100L + index.toLong()
                    title = quality
                    editTitle = null
                    description = null
                    editDescription = null
                    editingMode = 0
                    titleInputType = 524289
                    descInputType = 524289
                    titleEditInputType = 1
                    descEditInputType = 1
                    // 0x70 is 112, the flags used on the other rows; its lowest bit is cleared and
                    // set again only for the stored quality, giving 113 for that entry and 112 for
                    // the rest.
                    flags = 0x70 and 1.inv() or (if (quality == settingsRepo.getDefaultQuality()) 1 else 0)
                    subActions = null
                }
            }
        })
    }

    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
        val qualities = listOf("Auto", "SD", "HD", "FHD", "4K")
        // id 102 gives index 2, "HD"; any id outside 100–104 gives an out-of-range index and is
        // ignored.
        val index = (action.id - 100).toInt()
        if (index in qualities.indices) {
            settingsRepo.prefs.edit().putString("default_quality", qualities[index]).apply()
            // Safe to assert because onCreateActions always adds id 1; the row is notified so its
            // new description shows without rebuilding the list.
            val parent = findActionById(1L)!!
            parent.description = qualities[index]
            findActionPositionById(1L).let { notifyActionChanged(it) }
        }
        // Returning true collapses the sub-action list, even when the id was ignored.
        return true
    }
}
