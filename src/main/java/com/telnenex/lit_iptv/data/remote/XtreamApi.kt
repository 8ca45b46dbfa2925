/*
 * Every call is a GET on player_api.php with the username and password as query parameters. The
 * action parameter selects what the server returns, and authenticate is the only call without one.
 * As suspend functions, a non-2xx status throws HttpException, which AppUtils.errorMessage turns
 * into text. The replies are decoded into the model classes by the Retrofit converter.
 */
package com.telnenex.lit_iptv.data.remote

import com.telnenex.lit_iptv.data.model.Category
import com.telnenex.lit_iptv.data.model.Channel
import com.telnenex.lit_iptv.data.model.Movie
import com.telnenex.lit_iptv.data.model.MovieInfo
import com.telnenex.lit_iptv.data.model.Series
import com.telnenex.lit_iptv.data.model.SeriesInfo
import com.telnenex.lit_iptv.data.model.XtreamAuthResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The Xtream player_api.php calls the app makes. */
interface XtreamApi {
    /**
     * No action is sent, so this request is the plain login that XtreamAuthResponse models.
     */
    @GET("player_api.php")
    suspend fun authenticate(@Query("username") username: String, @Query("password") password: String): XtreamAuthResponse

    @GET("player_api.php")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String): List<Category>

    @GET("player_api.php")
    suspend fun getLiveStreams(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String, @Query("category_id") categoryId: String?): List<Channel>

    @GET("player_api.php")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String): List<Category>

    @GET("player_api.php")
    suspend fun getVodStreams(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String, @Query("category_id") categoryId: String?): List<Movie>

    @GET("player_api.php")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String): List<Category>

    @GET("player_api.php")
    suspend fun getSeriesList(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String, @Query("category_id") categoryId: String?): List<Series>

    @GET("player_api.php")
    suspend fun getSeriesInfo(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String, @Query("series_id") seriesId: Int): SeriesInfo

    @GET("player_api.php")
    suspend fun getVodInfo(@Query("username") username: String, @Query("password") password: String, @Query("action") action: String, @Query("vod_id") vodId: Int): MovieInfo

    /**
     * The EPG reply stays an untyped map here, with no model class.
     */
    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String, @Query("password") password: String, @Query("action") action: String,
        @Query("stream_id") streamId: Int, @Query("limit") limit: Int,
    ): Map<String, Any?>
}
