package com.telnenex.lit_iptv.data.model

import com.google.gson.annotations.SerializedName

/** The player_api.php answer to a login: the account and the server. */
data class XtreamAuthResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null,
    @SerializedName("server_info") val serverInfo: Map<String, Any?>? = null,
) {
    data class UserInfo(
        val auth: Int = 0,
        val status: String? = null,
        val username: String? = null,
        @SerializedName("exp_date") val expDate: String? = null,
    )
}
