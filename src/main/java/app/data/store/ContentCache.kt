/*
 * Holds the catalogue of live channels, movies, series and their categories in memory and mirrors
 * it to JSON files in the app's cache directory. Callers fill the list fields and then call
 * saveAll, which writes each list to its own file. readJson loads a file back by name and type,
 * and the caller assigns the result to a field. Failures and out-of-memory errors are logged and
 * swallowed, so a missing or broken cache shows up as null reads or empty lists rather than
 * exceptions.
 */
package app.data.store

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.telnenex.lit_iptv.data.model.Category
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type

class ContentCache(val context: Context) {

    var liveChannels: List<Channel> = emptyList()
    var movies: List<Movie> = emptyList()
    var seriesList: List<Series> = emptyList()
    var vodCategories: List<Category> = emptyList()
    var seriesCategories: List<Category> = emptyList()
    var liveCategories: List<Category> = emptyList()

    /**
     * Recomputed and re-created on every access, so writes still find the folder after the system
     * clears the cache directory.
     */
    val cacheFolder: File
        get() = File(context.cacheDir, "content_cache").also { it.mkdirs() }

    /**
     * Categories are not checked, so a cache holding only categories counts as empty.
     */
    val hasCachedContent: Boolean
        get() {
            return liveChannels.isNotEmpty() || movies.isNotEmpty() || seriesList.isNotEmpty()
        }

    /**
     * Each writeJson call catches its own failures, so one failed file does not stop the files
     * written after it.
     */
    fun saveAll() {
        try {
            writeJson(liveCategories, "live_categories.json")
            writeJson(liveChannels, "live_channels.json")
            writeJson(vodCategories, "vod_categories.json")
            writeJson(movies, "movies.json")
            writeJson(seriesCategories, "series_categories.json")
            writeJson(seriesList, "series_list.json")
            Log.d("ContentCache", "Content saved to disk: ${liveChannels.size} channels, ${movies.size} movies, ${seriesList.size} series")
        } catch (e: Exception) {
            Log.w("ContentCache", "Failed to save content to disk: ${e.message}")
        }
    }

    val gson = Gson()

    // Writes to a temporary file first, then replaces the final file with it
    fun writeJson(data: Any, filename: String) {
        try {
            // The full JSON goes to the .tmp file first; the old file is deleted only after that
            // write succeeds. A reader therefore sees the complete old file, no file (a null
            // read), or the complete new one, never a half-written file.
            val tmpFile = File(cacheFolder, "$filename.tmp")
            
            BufferedOutputStream(tmpFile.outputStream(), 8192).use { output ->
                JsonWriter(OutputStreamWriter(output, Charsets.UTF_8)).use { writer ->
                    gson.toJson(data, data.javaClass, writer)
                }
            }
            
            val finalFile = File(cacheFolder, filename)
            if (finalFile.exists()) finalFile.delete()
            tmpFile.renameTo(finalFile)
        } catch (e: OutOfMemoryError) {
            Log.w("ContentCache", "OOM writing $filename — skipping cache write")
            System.gc()
        } catch (e: Exception) {
            Log.w("ContentCache", "Failed to write $filename: ${e.message}")
        }
    }

    // Reads a cached JSON file; returns null when it is missing, unreadable or too large for memory
    fun <T> readJson(filename: String, type: Type): T? {
        val file = File(cacheFolder, filename)
        if (!file.exists()) return null
        // T is erased at runtime, so type must be a full generic type, such as one from a
        // TypeToken, for Gson to build the right element classes.
        return try {
            BufferedInputStream(file.inputStream(), 8192).use { stream ->
                // Streams from the file through a JsonReader instead of
                // reading the whole file into memory first
                JsonReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                    gson.fromJson<T>(reader, type)
                }
            }
        } catch (e: OutOfMemoryError) {
            Log.w("ContentCache", "OOM reading $filename — cache unreadable, returning null")
            System.gc()
            null
        } catch (e: Exception) {
            Log.w("ContentCache", "Failed to read $filename: ${e.message}")
            null
        }
    }
}
