package app.settings

import app.billing.GuidanceContent
import app.main.tasks.DependencyFactory

import app.settings.SettingsStep as d_2
import app.settings.SettingsAction as x_2

import com.telnenex.lit_iptv.R

class QualitySettingsFragment : d_2() {

    private val settingsRepo by lazy { DependencyFactory.provideSettingsRepository(requireContext()) }

    override fun p(): GuidanceContent {
        return GuidanceContent(
            getString(R.string.video_quality),
            "Video playback settings",
        )
    }

    override fun n(list: ArrayList<x_2>) {
        val qualities = listOf("Auto", "SD", "HD", "FHD", "4K")
        requireContext()
        val currentQuality = settingsRepo.getDefaultQuality()

        list.add(x_2().apply {
            a = -1L
            ArrayList<Any>()
            a = 1L
            b = "Default Quality"
            e = null
            c = currentQuality
            f = null
            g = 0
            h = 524289
            i = 524289
            j = 1
            k = 1
            d = 112
            // One checkable sub-action per quality; the stored one is checked
            l = qualities.mapIndexed { index, quality ->
                requireContext()
                x_2().apply {
                    a = -1L
                    ArrayList<Any>()
                    a = 100L + index.toLong()
                    b = quality
                    e = null
                    c = null
                    f = null
                    g = 0
                    h = 524289
                    i = 524289
                    j = 1
                    k = 1
                    d = 0x70 and 1.inv() or (if (quality == settingsRepo.getDefaultQuality()) 1 else 0)
                    l = null
                }
            }
        })
    }

    override fun s(action: x_2) {
        val qualities = listOf("Auto", "SD", "HD", "FHD", "4K")
        val index = (action.a - 100).toInt()
        if (index in qualities.indices) {
            settingsRepo.prefs.edit().putString("default_quality", qualities[index]).apply()
            val parent = j(1L)!!
            parent.c = qualities[index]
            k(1L).let { e?.notifyItemChanged(it) }
        }
    }
}
