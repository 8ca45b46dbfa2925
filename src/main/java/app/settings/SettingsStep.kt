package app.settings

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction

/**
 * Leanback's GuidedStepSupportFragment under the short member names the settings screens are
 * written with (p guidance, n actions, o button actions, q click, s sub-action click, j/k find
 * by id, i add); each maps to the public leanback call.
 */
abstract class SettingsStep : GuidedStepSupportFragment() {
    abstract fun p(): GuidanceStylist.Guidance
    open fun n(actions: ArrayList<SettingsAction>) {}
    open fun o(buttonActions: ArrayList<SettingsAction>) {}
    open fun q(action: SettingsAction) {}
    open fun s(action: SettingsAction) {}

    override fun onCreateGuidance(savedInstanceState: Bundle?) = p()
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.addAll(ArrayList<SettingsAction>().also { n(it) })
    }
    override fun onCreateButtonActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.addAll(ArrayList<SettingsAction>().also { o(it) })
    }
    override fun onGuidedActionClicked(action: GuidedAction) = q(action as SettingsAction)
    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {
        s(action as SettingsAction)
        return true
    }

    fun j(id: Long): SettingsAction? = findActionById(id) as SettingsAction?
    fun k(id: Long): Int = findActionPositionById(id)

    /** The action list, as e?.notifyItemChanged(position) redraws one row. */
    val e: SettingsStep? get() = this
    fun notifyItemChanged(position: Int) = notifyActionChanged(position)

    companion object {
        fun i(fragmentManager: FragmentManager, step: GuidedStepSupportFragment) = add(fragmentManager, step)
    }
}

/**
 * A GuidedAction whose values are set as the fields a (id), b (title), c (description), e/f (edit
 * title/description), g (0 none, 1 title, 2 description editable), h/i (input types), j/k (edit
 * input types), d (flags: 1 checked, 8 info only, 16 enabled, 32 focusable) and
 * l (sub-actions); leanback reads them through GuidedAction's public getters.
 */
open class SettingsAction : GuidedAction() {
    var a: Long get() = id
        set(value) { id = value }
    var b: CharSequence? get() = title
        set(value) { title = value }
    var c: CharSequence? get() = description
        set(value) { description = value }
    var e: CharSequence? get() = editTitle
        set(value) { editTitle = value }
    var f: CharSequence? get() = editDescription
        set(value) { editDescription = value }
    var l: List<GuidedAction>? get() = subActions
        set(value) { subActions = value }
    var g = 0
    var h = 0
    var i = 0
    var j = 0
    var k = 0
    var d = 0

    override fun isEditable() = g == 1
    override fun isDescriptionEditable() = g == 2
    override fun hasTextEditable() = g == 1 || g == 2
    override fun getInputType() = h
    override fun getDescriptionInputType() = i
    override fun getEditInputType() = j
    override fun getDescriptionEditInputType() = k
    override fun isChecked() = d and 1 != 0
    override fun setChecked(checked: Boolean) { d = if (checked) d or 1 else d and 1.inv() }
    override fun infoOnly() = d and 8 != 0
    override fun isEnabled() = d and 16 != 0
    override fun isFocusable() = d and 32 != 0
}
