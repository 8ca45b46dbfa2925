/*
 * Gives Gson a concrete TypeToken subclass for each cached list, so the generic element type is
 * kept when the JSON files are read back.
 */
package app.data.store

import com.google.gson.reflect.TypeToken
import com.telnenex.lit_iptv.data.model.Category
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.Series

/** The list types of the disk cache's JSON files (LoadCacheFromDisk). */
class LiveCategoriesType : TypeToken<List<Category>>()
class LiveChannelsType : TypeToken<List<Channel>>()
/**
 * This has the same list type as LiveCategoriesType, but it is a separate class for the VOD cache
 * file.
 */
class VodCategoriesType : TypeToken<List<Category>>()
class MoviesType : TypeToken<List<Movie>>()
class SeriesCategoriesType : TypeToken<List<Category>>()
class SeriesListType : TypeToken<List<Series>>()
