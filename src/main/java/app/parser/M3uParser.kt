/*
 * Turns M3U text into an M3UPlaylist by passing every line to an M3uLineParser, which keeps state
 * across lines in shared Ref holders and adds entries to the list that becomes the result.
 */
package app.parser

import app.vellavia.M3uLineParser
import com.telnenex.lit_iptv.data.model.M3UEntry
import com.telnenex.lit_iptv.data.model.M3UPlaylist
import java.io.Reader
import java.io.StringReader
import kotlin.jvm.internal.Ref

/** Parses an M3U playlist line by line (M3uLineParser) into an M3UPlaylist. */
class M3uParser {
    fun parse(reader: Reader, sourceUrl: String?): M3UPlaylist {
        val entries = ArrayList<M3UEntry>()
        // The attributes start as an empty map and the string holder starts as null.
        val attributes = Ref.ObjectRef<Map<String, String>>().apply { element = emptyMap() }
        reader.forEachLine(M3uLineParser(attributes, this, Ref.ObjectRef<String?>(), entries))
        return M3UPlaylist(entries, sourceUrl)
    }

    /**
     * Wrapping the text in a StringReader lets both overloads share one parsing path.
     */
    fun parse(text: String, sourceUrl: String?): M3UPlaylist = parse(StringReader(text), sourceUrl)
}
