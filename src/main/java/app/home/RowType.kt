package app.home

/** What a Home row holds; it decides the row's long-press entries (ChannelLongPressHandler). */
enum class RowType { Generic, WatchHistory, Favourite, CustomList }
