package com.telnenex.lit_iptv.data.model

/** An Xtream login: server (with its port, if any), username and password. */
data class XtreamCredentials(
    val server: String = "",
    val username: String = "",
    val password: String = "",
) {
    /** The server with a scheme and without a trailing slash, as the API and stream URLs want it. */
    val baseUrl: String
        get() = server.trim().trimEnd('/').let { if (it.startsWith("http://") || it.startsWith("https://")) it else "http://$it" }

    fun toMap(): Map<String, Any> = mapOf("server" to server, "username" to username, "password" to password)

    companion object {
        fun fromMap(map: Map<String, Any?>): XtreamCredentials = XtreamCredentials(
            server = map["server"] as? String ?: "",
            username = map["username"] as? String ?: "",
            password = map["password"] as? String ?: "",
        )
    }
}
