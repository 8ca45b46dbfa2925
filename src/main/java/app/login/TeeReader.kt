/*
 * Passes reads through from the source and writes each chunk read to the sink; close closes only
 * the source.
 */
package app.login

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Reader

// Copies everything read from the source into the sink
class TeeReader(val source: BufferedReader, val sink: BufferedWriter, val kind: Int) : Reader() {
    override fun close() {
        source.close()
    }

    override fun read(buffer: CharArray, offset: Int, length: Int): Int {
        val read = source.read(buffer, offset, length)
        // End of stream (-1) writes nothing.
        if (read > 0) {
            sink.write(buffer, offset, read)
        }
        return read
    }
}
