/*
 * Applies the sort and quality choices from a dialog's two radio groups to a list fragment when
 * the dialog button is pressed, stores them in preferences, updates the sort button label and
 * refreshes the list. Radio button ids must be the option index plus 1000 for sort and plus 2000
 * for quality.
 */
package app.home

import android.content.DialogInterface
import android.widget.Button
import android.widget.RadioGroup
import com.telnenex.lit_iptv.R

class SortFilterClickListener(
    private val sortOptions: Array<String>,
    private val sortGroup: RadioGroup,
    private val qualityOptions: Array<String>,
    private val qualityGroup: RadioGroup,
    private val fragment: BaseListFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Subtracting the base 1000 turns the checked id into an offset. For example, id 1002
        // gives 2 before it picks the sort option.
        val sortIdx = sortGroup.getCheckedRadioButtonId() - 1000
        // The index is clamped to the first four options; with nothing checked the id is -1, which
        // gives -1001 and becomes option 0.
        val sortMode = sortOptions[sortIdx.coerceIn(0, 3)]
        val qualityIdx = qualityGroup.getCheckedRadioButtonId() - 2000
        // Quality uses base 2000 and is clamped to the first five options, so id 2003 picks
        // qualityOptions[3].
        val qualityFilter = qualityOptions[qualityIdx.coerceIn(0, 4)]
        
        fragment.sortMode = sortMode
        fragment.qualityFilter = qualityFilter
        
        // Both values are written after the fragment fields are set, under keys ending in the
        // fragment's prefSuffix.
        fragment.preferences.prefs.edit().putString("sort_mode_" + fragment.prefSuffix, fragment.sortMode).apply()
        fragment.preferences.prefs.edit().putString("quality_filter_" + fragment.prefSuffix, fragment.qualityFilter).apply()
        
        val fragmentView = fragment.getView()
        if (fragmentView != null) {
            val sortButton = fragmentView.findViewById<Button>(R.id.btn_remote_select)
            if (sortButton != null) {
                fragment.updateSortLabel(sortButton)
            }
        }
        
        // The list is refreshed last so it uses the new sort mode and quality filter.
        fragment.refreshList()
    }
}
