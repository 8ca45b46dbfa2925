package app.vellavia

import com.telnenex.lit_iptv.data.model.M3UEntry
import kotlin.jvm.internal.Ref
import app.parser.M3uParser

/** Parses M3U lines: tracks pending EXTINF name + attributes, emits M3UEntry. */
class M3uLineParser(
    private val attributes: Ref.ObjectRef<Map<String, String>>,
    private val parser: M3uParser,
    private val pendingName: Ref.ObjectRef<String?>,
    private val entries: ArrayList<M3UEntry>
) : (String) -> Unit {
    override fun invoke(line: String) {
        val trimmed = line.trim()
        when {
            trimmed.startsWith("#EXTINF:") -> {
                // Collect key="value" attributes from the EXTINF line
                val parsed = LinkedHashMap<String, String>()
                // Attribute names start with a word character and may hold hyphens, e.g. tvg-logo.
                // A value ends at the first closing quote.
                var attributesEnd = 0
                for (match in Regex("(\\w[\\w-]*)=\"([^\"]*?)\"").findAll(trimmed)) {
                    parsed[match.groupValues[1]] = match.groupValues[2]
                    attributesEnd = match.range.last + 1
                }
                attributes.element = parsed
                val commaIdx = trimmed.indexOf(",", attributesEnd)
                // The name is the text after the first comma past the attributes, so a comma inside
                // a quoted value stays in it. With no comma, the whole line becomes the name.
                pendingName.element = if (commaIdx != -1) trimmed.substring(commaIdx + 1).trim() else trimmed.trim()
            }
            trimmed.isNotEmpty() && !trimmed.startsWith("#") -> {
                pendingName.element?.let { name ->
                    val logoUrl = attributes.element["tvg-logo"]
                    val groupTitle = attributes.element["group-title"]
                    val tvgId = attributes.element["tvg-id"]
                    // streamId is 100000 plus the entry count before appending, so the third
                    // entry gets 100002.
                    entries += M3UEntry(
                        name = name,
                        url = trimmed,
                        logo = logoUrl,
                        group = groupTitle,
                        tvgId = tvgId,
                        streamId = 100_000 + entries.size
                    )
                }
                // Reset after every URL line, so a URL with no preceding EXTINF is dropped and
                // attributes never carry over.
                pendingName.element = null
                attributes.element = emptyMap()
            }
        }
    }
}
