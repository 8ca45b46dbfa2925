/*
 * Runs one of three UI steps on a MainActivity, chosen by the action code. Action 0 swaps the
 * loading overlay for the main layout, builds the tab bar, selects the first tab and then posts
 * action 1. Action 1 moves focus into the tab content. Any other code opens the profile picker for
 * a result.
 */
package app.main.tasks

import android.content.Intent
import android.view.View
import com.telnenex.lit_iptv.R
import com.telnenex.lit_iptv.ui.main.MainActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity

internal class MainUiRunnable(
    private val activity: MainActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.loadingFragment = null
                activity.findViewById<View>(R.id.loading_fragment_container).visibility = View.GONE
                activity.findViewById<View>(R.id.main_layout).visibility = View.VISIBLE

                activity.buildTabBar()
                activity.selectTab(0)

                // Move focus into the tab content once it has been laid out
                val tabContainer = activity.findViewById<View>(R.id.tab_content_container)
                tabContainer.post(MainUiRunnable(activity, 1))
            }
            1 -> {
                val tabContainer = activity.findViewById<View>(R.id.tab_content_container)

                // Try a direct search inside the container first
                val firstBtn = MainActivity.findNextFocusOnScreen(tabContainer)
                // Fallback: let Android compute the best focus
                var btn = firstBtn ?: tabContainer.focusSearch(View.FOCUS_RIGHT)

                // If neither search finds a view, focus falls back to the first tab; with no tabs,
                // nothing gets focus.
                btn?.requestFocus() ?: activity.tabViews.firstOrNull()?.requestFocus()
            }
            else -> {
                // Request code 2001 is what marks this launch's result when it comes back to the
                // activity.
                activity.startActivityForResult(
                    Intent(activity, ProfilePickerActivity::class.java),
                    2001
                )
            }
        }
    }
}
