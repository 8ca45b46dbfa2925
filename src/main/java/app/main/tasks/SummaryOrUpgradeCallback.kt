/*
 * Turns a two-argument callback into a UI-thread update on one of two activities. For a
 * MainActivity, it builds a summary from the cached channel, movie and series counts and passes
 * it, with the label and item count, to a MainTaskRunnable. For an UpgradeActivity, it passes the
 * loading flag and message to an UpgradeStatusRunnable.
 */
package app.main.tasks

import androidx.fragment.app.FragmentActivity
import app.upgrade.tasks.UpgradeStatusRunnable
import com.telnenex.lit_iptv.ui.main.MainActivity
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

/**
 * Kind 0 needs a MainActivity target with (String, Int) arguments. Any other kind needs an
 * UpgradeActivity with (Boolean, String?), the message null on success. A mismatch throws ClassCastException.
 */
internal class SummaryOrUpgradeCallback(private val target: FragmentActivity, private val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                val label = first as String
                val items = second as Int
                val activity = target as MainActivity
                val parts = StringBuilder()
                val chCount = activity.getContentStore().cache.liveChannels.size
                val mvCount = activity.getContentStore().cache.movies.size
                val svCount = activity.getContentStore().cache.seriesList.size
                // Categories with a count of zero are left out, and the " · " separator goes only
                // between parts that are present. For example, channels and series but no movies
                // give two parts with one separator, and an empty cache gives an empty summary.
                if (chCount > 0) parts.append("${MainActivity.formatCount(chCount)} channels")
                if (mvCount > 0) {
                    if (parts.isNotEmpty()) parts.append(" · ")
                    parts.append("${MainActivity.formatCount(mvCount)} movies")
                }
                if (svCount > 0) {
                    if (parts.isNotEmpty()) parts.append(" · ")
                    parts.append("${MainActivity.formatCount(svCount)} shows")
                }
                val summary = parts.toString()

                activity.runOnUiThread(MainTaskRunnable(activity, summary, label, items))
            }
            else -> {
                val loading = first as Boolean
                val message = second as String?
                val activity = target as UpgradeActivity
                activity.runOnUiThread(UpgradeStatusRunnable(activity, loading, message))
            }
        }
    }
}
