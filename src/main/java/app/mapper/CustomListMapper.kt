package app.mapper

import app.content.CustomList

/** Rebuilds a CustomList from its stored map; numbers may come back as Double (Gson) or Long. */
fun customListFromMap(map: Map<String, Any?>): CustomList = CustomList(
    id = map["id"]?.toString() ?: "",
    name = map["name"] as? String ?: "",
    contentType = map["contentType"] as? String,
    itemIds = (map["itemIds"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList(),
    createdAt = map["createdAt"] as? String,
    sortOrder = (map["sortOrder"] as? Number)?.toInt() ?: 0,
)
