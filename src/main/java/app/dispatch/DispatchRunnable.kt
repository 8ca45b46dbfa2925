package app.dispatch

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.ListenerRegistration
import com.telnenex.lit_iptv.ui.detail.MovieDetailActivity
import com.telnenex.lit_iptv.ui.profile.ProfilePickerActivity
import app.home.HomeFragment
import app.home.FavouritesFragment

// Runnable that performs one of several small posted tasks on its target, chosen by kind.
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Every branch casts target without checking it, so a kind paired with the wrong target type
     * throws ClassCastException. Any other kind does nothing.
     */
    override fun run() {
        when (kind) {
            // MovieDetailActivity — sizes the content container's parent to 45% of the root width
            1 -> {
                val activity = target as MovieDetailActivity
                val contentContainer = activity.binding.contentContainer
                val parent = contentContainer.parent as? View
                // Nothing changes when the parent is not a View or has no layout params.
                parent?.layoutParams?.let {
                    // For example, a root 1080 px wide gives a width of 486 px.
                    it.width = (activity.binding.root.width * 0.45).toInt()
                    parent.layoutParams = it
                }
            }

            // HomeFragment — loads the sections while the fragment still has a view
            2 -> {
                val fragment = target as HomeFragment
                // The post may run after the fragment is detached or its view destroyed. In that
                // case nothing is loaded.
                if (fragment.isAdded && fragment.view != null) {
                    fragment.loadSections()
                }
            }

            // ProfilePickerActivity — buildLayout()
            3 -> {
                val activity = target as ProfilePickerActivity
                activity.buildLayout()
            }

            // FavouritesFragment — focuses the selected chip
            5 -> {
                val fragment = target as FavouritesFragment
                val chips = fragment.chipsContainer
                for (i in 0 until chips.childCount) {
                    val view = fragment.chipsContainer.getChildAt(i)
                    // Only the first selected chip takes focus. If none is selected, focus stays
                    // where it is.
                    if (view.isSelected) {
                        view.requestFocus()
                        break
                    }
                }
            }

            // Shows the soft keyboard for the view
            7 -> {
                val view = target as View
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. The !! throws if the service is
                // unavailable.
                ContextCompat.getSystemService(view.context, InputMethodManager::class.java)!!.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }

            16 -> (target as ComponentActivity).invalidateMenu()

            25 -> (target as ListenerRegistration).remove()
        }
    }
}
