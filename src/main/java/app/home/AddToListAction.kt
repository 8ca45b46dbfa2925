/*
 * Builds a no-argument action for one item, and which secondary constructor made it decides what
 * invoking it does. From a BaseListFragment it checks entitlement and either opens UpgradeActivity
 * or shows the custom lists of the item's content type, where tapping a row toggles the item's
 * membership and the last row creates a new list that holds the item. From a HomeFragment it only
 * asks for a list name and hands the input, fragment, content type and item id to
 * DialogClickListener. Every dialog is built from the fragment's context through requireContext,
 * so the action must run while the fragment is attached.
 */
package app.home

import android.app.AlertDialog
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity

// Mode 0 shows the "Add to List" picker of a list screen, mode 1 the "New List" dialog of a channel screen.
class AddToListAction private constructor(
    private val mode: Int,
    private val fragment: Fragment,
    private val contentType: String,
    private val itemId: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                val listFragment = fragment as BaseListFragment
                // Only premium users reach the list picker; all others are sent to the upgrade
                // screen at the end of this branch.
                if (listFragment.entitlement.isPremium()) {
                    val ctx = listFragment.requireContext()
                    val lists = listFragment.customLists.getListsByContentType(contentType)
                    val mutableNames = ArrayList<String>(lists.size)
                    for (list in lists) {
                        // Each row keeps the position of its list and gets a check prefix when the
                        // list already holds the item, so a tapped row index maps straight back to
                        // the list at that index.
                        mutableNames.add((if (list.itemIds.contains(itemId)) "✓ " else "") + list.name)
                    }
                    val allNames = mutableNames.toMutableList()
                    // The create row comes after all list rows, so its index equals lists.size;
                    // with three lists it is row 3, which the click handler below sends to the
                    // else branch.
                    allNames.add("+ Create New List")
                    AlertDialog.Builder(ctx, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Add to List")
                        .setItems(allNames.toTypedArray()) { dialog, which ->
                            if (which < lists.size) {
                                val list = lists[which]
                                // Membership is read from the list snapshot taken when the dialog
                                // was built, so a ticked row removes the item and any other row
                                // adds it.
                                val contained = list.itemIds.contains(itemId)
                                val listName = list.name
                                val listId = list.id
                                if (contained) {
                                    listFragment.customLists.removeItem(itemId, listId)
                                    Toast.makeText(ctx, "Removed from " + listName, Toast.LENGTH_SHORT).show()
                                } else {
                                    // Toggling membership does not rebuild chips or refresh the
                                    // list here, unlike creating a new list below.
                                    listFragment.customLists.addItem(itemId, listId)
                                    Toast.makeText(ctx, "Added to " + listName, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                val context = listFragment.requireContext()
                                val input = EditText(context)
                                input.hint = "List name"
                                input.inputType = InputType.TYPE_CLASS_TEXT
                                input.setPadding(48, 24, 48, 24)
                                AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                    .setTitle("New List")
                                    .setView(input)
                                    .setPositiveButton("Create") { dlg, btn ->
                                        val name = input.text.toString().trim()
                                        // A blank or whitespace-only name is dropped silently, and
                                        // the dialog closes without creating a list.
                                        if (name.length > 0) {
                                            val newList = listFragment.customLists.createList(name, contentType)
                                            listFragment.customLists.addItem(itemId, newList.id)
                                            Toast.makeText(context, "Created \"" + name + "\" and added item", Toast.LENGTH_SHORT).show()
                                            // Chips and the list are rebuilt only after the list
                                            // is created and the item added, so the screen shows
                                            // both changes.
                                            listFragment.rebuildChips()
                                            listFragment.refreshList()
                                        }
                                    }
                                    .setNegativeButton("Cancel", null)
                                    .show()
                                // Focus is requested after show() so the name field is ready for
                                // typing once the dialog is on screen.
                                input.requestFocus()
                            }
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                } else {
                    listFragment.startActivity(Intent(listFragment.requireContext(), UpgradeActivity::class.java))
                }
            }
            else -> {
                // Mode 1 comes only from the HomeFragment constructor. Creating the list is
                // left to DialogClickListener.
                val homeFragment = fragment as HomeFragment
                // Unlike mode 0, this field keeps the default input type and padding, and the name
                // is not checked here.
                val input = EditText(homeFragment.requireContext())
                input.hint = "List name"
                AlertDialog.Builder(homeFragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("New List")
                    .setView(input)
                    .setPositiveButton("Create", DialogClickListener(input, homeFragment, contentType, itemId))
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }

    /**
     * The title argument is accepted but ignored; this constructor always selects mode 0.
     */
    constructor(
        fragment: BaseListFragment,
        @Suppress("UNUSED_PARAMETER") title: String,
        contentType: String,
        itemId: Int
    ) : this(0, fragment, contentType, itemId)

    /**
     * Selects mode 1; the casts in invoke depend on these two constructors pairing each mode with
     * its own fragment type.
     */
    constructor(fragment: HomeFragment, contentType: String, itemId: Int) : this(1, fragment, contentType, itemId)
}
