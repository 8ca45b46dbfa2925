/*
 * Holds one user-made list of integer item ids; toMap gives the string-keyed map that the
 * repository writes to JSON and sends to the cloud.
 */
package app.content

data class CustomList(
    @JvmField val id: String,
    @JvmField val name: String,
    val contentType: String?,
    @JvmField val itemIds: List<Int>,
    val createdAt: String?,
    val sortOrder: Int,
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "name" to name,
        "contentType" to contentType,
        "itemIds" to itemIds,
        "createdAt" to createdAt,
        "sortOrder" to sortOrder,
    )
}
