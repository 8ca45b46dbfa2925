package app.subtitles

/**
 * Logs in and returns the message to show. A rejected login throws, so the caller's dialog stays
 * open.
 */
suspend fun LoginCall(client: Lazy<OpenSubtitlesClient>, username: String, password: String): String {
    val openSubtitles = client.value
    if (!openSubtitles.login(username, password)) throw Exception("Invalid username or password")
    return "Logged in as ${openSubtitles.username}"
}
