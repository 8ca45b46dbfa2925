package app.util

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.UnknownHostException
import retrofit2.HttpException

/** Checks of what the user types as a server, and readable messages for failed calls. */
object AppUtils {
    /** A server with or without its http(s) scheme, with an optional port: "host", "host:8080", "http://host/". */
    fun isValidServer(server: String): Boolean =
        isValidUrl(if (server.startsWith("http://") || server.startsWith("https://")) server else "http://$server")

    fun isValidUrl(url: String): Boolean = try {
        val uri = URI(url.trim())
        (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrBlank()
    } catch (_: Exception) {
        false
    }

    fun errorMessage(e: Throwable): String = when (e) {
        is UnknownHostException, is ConnectException -> "Server unreachable. Check the server address and your connection."
        is SocketTimeoutException -> "The server did not answer in time."
        is HttpException -> if (e.code() == 401 || e.code() == 403) "Invalid username or password." else "Server error (${e.code()})."
        else -> e.message ?: "Something went wrong."
    }
}
