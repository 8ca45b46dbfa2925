package app.billing

import androidx.leanback.widget.GuidanceStylist

/** A settings screen's guidance panel: its title and description. */
class GuidanceContent(title: String, description: String) : GuidanceStylist.Guidance(title, description, null, null)
