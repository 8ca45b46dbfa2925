package adapter

/** The name the series detail screen uses for its episode list adapter. */
typealias EpisodesAdapter = app.detail.EpisodeAdapter
