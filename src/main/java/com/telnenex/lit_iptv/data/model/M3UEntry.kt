/*
 * Holds one M3U playlist entry: name, stream URL and optional metadata.
 */
package com.telnenex.lit_iptv.data.model

data class M3UEntry(
    val name: String,
    val url: String,
    val logo: String? = null,
    val group: String? = null,
    val tvgId: String? = null,
    val streamId: Int = 0
)
