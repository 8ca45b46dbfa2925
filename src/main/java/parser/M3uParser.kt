package parser

/** The name the login screen and the line parser use for the M3U parser. */
typealias M3uParser = app.parser.M3uParser
