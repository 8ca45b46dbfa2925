package app.playback

import com.telnenex.lit_iptv.data.model.Episode

/** What an episode row does when it is clicked. */
typealias UiCallback = (Episode) -> Unit
