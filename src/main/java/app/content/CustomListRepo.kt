/*
 * Stores the active profile's custom lists as one JSON string in preferences, under a key made
 * from the profile id. Each mutator follows the same steps: read every list, change a copy, write
 * all of them back with saveLists, then start a background push of that snapshot to FirestoreSync.
 * pullFromCloud only merges remote lists into local storage and pushes nothing back. Reads always
 * come back ordered by sortOrder.
 */
package app.content

import android.util.Log
import app.data.store.PreferencesStore
import app.firestore.FirestoreSync
import app.mapper.customListFromMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CustomListRepo(
    private val prefs: PreferencesStore,
    private val firestoreSync: FirestoreSync,
) {
    private val gson = Gson()
    private val logTag = "CustomListRepo"

    fun getLists(): List<CustomList> {
        // Each profile has its own key, so switching profiles switches the whole set of lists.
        val key = "custom_lists_${prefs.getActiveProfileId()}"
        val json = prefs.getString(key) ?: return emptyList()
        return try {
            // The TypeToken keeps the generic element type, which would otherwise be erased before
            // Gson sees it.
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val raw = gson.fromJson<List<Map<String, Any>>>(json, type)
            raw.map { customListFromMap(it) }.sortedBy { it.sortOrder }
        } catch (e: Exception) {
            // A parse or mapping failure is logged and reads as no lists, so the next save
            // rewrites the key from an empty start.
            Log.w(logTag, "Failed to load lists: ${e.message}")
            emptyList()
        }
    }

    fun getListsByContentType(contentType: String): List<CustomList> =
        getLists().filter { it.contentType == contentType }

    fun createList(name: String, contentType: String?): CustomList {
        val lists = getLists().toMutableList()
        // sortOrder is the current count, so with three lists stored the new one gets 3 and sorts
        // last.
        val newList = CustomList(
            id = System.currentTimeMillis().toString(),
            name = name.trim(),
            contentType = contentType,
            itemIds = emptyList(),
            createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).also {
                // The pattern prints a literal 'Z', so the formatter must use UTC or local time
                // would be labelled as UTC.
                it.timeZone = TimeZone.getTimeZone("UTC")
            }.format(Date()),
            sortOrder = lists.size,
        )
        lists.add(newList)
        saveLists(lists)
        // The push runs on the IO dispatcher after this method returns; a failure there is only
        // logged and leaves the local save in place.
        launchSyncToCloud(lists)
        return newList
    }

    fun addItem(itemId: Int, listId: String) {
        val lists = getLists().toMutableList()
        val listIndex = lists.indexOfFirst { it.id == listId }
        // An unknown list id or an id already in the list returns early, with no save and no sync.
        if (listIndex < 0) return
        if (lists[listIndex].itemIds.contains(itemId)) return
        lists[listIndex] = lists[listIndex].copy(itemIds = lists[listIndex].itemIds + itemId)
        saveLists(lists)
        launchSyncToCloud(lists)
    }

    fun removeItem(itemId: Int, listId: String) {
        val lists = getLists().toMutableList()
        val listIndex = lists.indexOfFirst { it.id == listId }
        if (listIndex < 0) return
        // Unlike addItem, this saves and syncs even when the item was not in the list.
        lists[listIndex] = lists[listIndex].copy(
            itemIds = lists[listIndex].itemIds.filterNot { it == itemId },
        )
        saveLists(lists)
        launchSyncToCloud(lists)
    }

    // Merges cloud lists into the local ones: item ids are unioned and the cloud name wins.
    suspend fun pullFromCloud() {
        try {
            val raw = firestoreSync.getCustomLists(prefs.getActiveProfileId())
            // An empty cloud result leaves local data as it is.
            if (raw.isEmpty()) return
            val cloudLists = raw.map { customListFromMap(it) }
            val localLists = getLists().toMutableList()
            var changed = false
            for (cloudList in cloudLists) {
                val idx = localLists.indexOfFirst { it.id == cloudList.id }
                if (idx >= 0) {
                    val localIds = localLists[idx].itemIds.toSet()
                    val cloudIds = cloudList.itemIds.toSet()
                    val merged = localIds union cloudIds
                    // A size change means the cloud added ids: local {1,2} with cloud {2,3} merges
                    // to {1,2,3}, size 3 against 2, so it is stored. Ids removed only locally come
                    // back.
                    if (merged.size != localIds.size) {
                        localLists[idx] = localLists[idx].copy(itemIds = merged.toList())
                        changed = true
                    }
                    if (localLists[idx].name != cloudList.name) {
                        localLists[idx] = localLists[idx].copy(name = cloudList.name)
                        changed = true
                    }
                } else {
                    // Cloud-only lists keep their own sortOrder; getLists sorts them back into
                    // order on the next read.
                    localLists.add(cloudList)
                    changed = true
                }
            }
            if (changed) saveLists(localLists)
        } catch (e: Exception) {
            Log.w(logTag, "pullFromCloud error: ${e.message}")
        }
    }

    private fun saveLists(lists: List<CustomList>) {
        val key = "custom_lists_${prefs.getActiveProfileId()}"
        prefs.putString(key, gson.toJson(lists.map { it.toMap() }))
    }

    private fun launchSyncToCloud(lists: List<CustomList>) {
        // The profile id is read when the coroutine runs, not when it is launched.
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                firestoreSync.saveCustomLists(prefs.getActiveProfileId(), lists.map { it.toMap() })
            } catch (e: Exception) {
                Log.w(logTag, "syncToCloud error: ${e.message}")
            }
        }
    }
}
