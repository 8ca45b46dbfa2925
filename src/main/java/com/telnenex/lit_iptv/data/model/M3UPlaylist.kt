package com.telnenex.lit_iptv.data.model

data class M3UPlaylist(
    val entries: List<M3UEntry>,
    val sourceUrl: String? = null,
    val name: String? = null
) {
    /**
     * Entries with no group are left out here, though toChannels files them under "Uncategorized".
     */
    fun getCategories(): List<String> = entries.mapNotNull { it.group }.distinct().sorted()
    @get:JvmName("categoryNames") val categories get() = getCategories()
    /**
     * The group name serves as both the name and the id.
     */
    fun toCategories(): List<Category> = categories.map { Category(id = it, name = it) }
    fun getChannelCount(): Int = entries.size
    @get:JvmName("entryCount") val channelCount get() = getChannelCount()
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
