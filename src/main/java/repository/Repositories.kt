package repository

/** The names the detail screens use for the app's stores. */
typealias FavoritesRepository = app.content.FavoritesRepo
typealias PlaylistRepository = app.content.ContentRepository
typealias WatchHistoryRepository = app.content.WatchHistoryRepo
