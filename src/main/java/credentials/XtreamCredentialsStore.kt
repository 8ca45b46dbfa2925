package credentials

/** The name the movie detail screen uses for the Xtream account store. */
typealias XtreamCredentialsStore = app.subtitles.XtreamRepository
