package app.detail

import com.telnenex.lit_iptv.data.model.SeriesInfo
import kotlinx.coroutines.flow.MutableStateFlow

/** The series screen's state: the series info once SeriesInfoLoader has it. */
class SeriesDetailViewModel {
    data class State(val seriesInfo: SeriesInfo? = null)

    val state = MutableStateFlow(State())
}
