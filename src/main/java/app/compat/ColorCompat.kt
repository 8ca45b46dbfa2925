package app.compat

/** The name some screens use for the support library's context helpers. */
typealias ColorCompat = androidx.core.content.ContextCompat
