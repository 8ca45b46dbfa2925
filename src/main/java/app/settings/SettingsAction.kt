package app.settings

import androidx.leanback.widget.GuidedAction

/**
 * A GuidedAction whose editing mode, input types and flags are set as plain fields, which
 * GuidedAction itself only takes through its Builder. id, title, description, editTitle,
 * editDescription and subActions are GuidedAction's own properties.
 * editingMode: 0 none, 1 title, 2 description editable; flags: 1 checked, 8 info only,
 * 16 enabled, 32 focusable.
 */
open class SettingsAction : GuidedAction() {
    var editingMode = 0
    var titleInputType = 0
    var descInputType = 0
    var titleEditInputType = 0
    var descEditInputType = 0
    var flags = 0

    override fun isEditable() = editingMode == 1
    override fun isDescriptionEditable() = editingMode == 2
    override fun hasTextEditable() = editingMode == 1 || editingMode == 2
    override fun getInputType() = titleInputType
    override fun getDescriptionInputType() = descInputType
    override fun getEditInputType() = titleEditInputType
    override fun getDescriptionEditInputType() = descEditInputType
    override fun isChecked() = flags and 1 != 0
    override fun setChecked(checked: Boolean) { flags = if (checked) flags or 1 else flags and 1.inv() }
    override fun infoOnly() = flags and 8 != 0
    override fun isEnabled() = flags and 16 != 0
    override fun isFocusable() = flags and 32 != 0
}
