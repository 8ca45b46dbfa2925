/*
 * Derives categories and channels from its entries anew on each access.
 */
package com.telnenex.lit_iptv.data.model

data class M3UPlaylist(
    val entries: List<M3UEntry>,
    val sourceUrl: String? = null,
    val name: String? = null
) {
    /**
     * Ungrouped entries are skipped and duplicates dropped, so groups News, Kids, News give Kids,
     * News.
     */
    val categories: List<String> get() = entries.mapNotNull { it.group }.distinct().sorted()
    fun toCategories(): List<Category> = categories.map { Category(id = it, name = it) }
    val channelCount: Int get() = entries.size
    /**
     * Ungrouped entries get "Uncategorized", which toCategories does not list.
     */
    fun toChannels(): List<Channel> = entries.map { entry ->
        Channel(
            streamId = entry.streamId,
            name = entry.name,
            streamIcon = entry.logo,
            epgChannelId = entry.tvgId,
            categoryId = entry.group ?: "Uncategorized",
            directUrl = entry.url
        )
    }
}
