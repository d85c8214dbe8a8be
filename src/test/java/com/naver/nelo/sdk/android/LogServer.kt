/*
 * Serves as a minimal HTTP sink for tests. One daemon thread accepts connections one at a time and
 * skips the request line and headers. It then joins the chunked body, gunzips it into bodies, and
 * answers with the current code and the body ok. Tests read uploads with next() and stop the loop
 * with close().
 */
package com.naver.nelo.sdk.android

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlin.concurrent.thread

/** Log collector on 127.0.0.1 for tests: takes gzip JSON POSTs (chunked) and answers [code]. */
class LogServer(@Volatile var code: Int = 200) : AutoCloseable {
    /**
     * Port 0 picks a free port, bound to loopback only, with a backlog of 50.
     */
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val bodies = LinkedBlockingQueue<String>()
    val url = "http://127.0.0.1:${socket.localPort}/log"

    init {
        thread(isDaemon = true) {
            // runCatching stops a malformed request, or the accept that fails when close() runs,
            // from ending the thread. The loop then stops once the socket is closed.
            while (!socket.isClosed) runCatching {
                socket.accept().use { s ->
                    val input = BufferedInputStream(s.getInputStream())
                    while (line(input).isNotEmpty()) Unit // request line and headers
                    val body = ByteArrayOutputStream()
                    while (true) {
                        // Each chunk starts with its size in hex; for example, 1a is 26 bytes. A
                        // size of 0 marks the last chunk. Only chunked bodies are handled.
                        val size = line(input).trim().toInt(16)
                        if (size == 0) break
                        // read may return fewer bytes than asked for, so it loops until the chunk
                        // is full.
                        body.write(ByteArray(size).also { var n = 0; while (n < size) n += input.read(it, n, size - n) })
                        // Consumes the line break that follows each chunk's data.
                        line(input)
                    }
                    bodies.add(GZIPInputStream(body.toByteArray().inputStream()).readBytes().decodeToString())
                    // code is volatile, so a value a test sets is seen by this thread.
                    s.getOutputStream().write("HTTP/1.1 $code X\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".toByteArray())
                }
            }
        }
    }

    /**
     * Waits up to 10 s and returns null if no upload arrived.
     */
    fun next(): String? = bodies.poll(10, TimeUnit.SECONDS)

    private fun line(input: InputStream): String {
        val out = StringBuilder()
        while (true) {
            val c = input.read()
            // A line ends at LF or at end of stream, and a trailing CR is dropped; at end of
            // stream the partial line is returned.
            if (c == -1 || c == '\n'.code) return out.toString().trimEnd('\r')
            out.append(c.toChar())
        }
    }

    override fun close() = socket.close()
}
