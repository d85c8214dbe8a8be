/*
 * Sends a string as a gzip-compressed JSON POST and returns the response body as text. Only code
 * 200 counts as success. Any other code reads the error stream and throws ResponseException
 * carrying the code, while URL and I/O failures are rethrown wrapped in NetworkException. Every
 * path logs before leaving, and the finally block closes the streams.
 */
package com.naver.nelo.sdk.android.utils

import com.naver.nelo.sdk.android.logger.NeloLogger
import exception.NetworkException
import exception.ResponseException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.zip.GZIPOutputStream

object HttpUtils {
    @Throws(IOException::class)
    fun openConnection(url: URL): HttpURLConnection {
        return url.openConnection() as HttpURLConnection
    }

    @Throws(ResponseException::class, NetworkException::class)
    fun postRequest(url: String?, body: String?): String {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var os: OutputStream? = null
        // Created up front so the finally block always has a stream to close and the body is empty
        // when the server sends none.
        var bytesOut = ByteArrayOutputStream()

        try {
            connection = openConnection(URL(url))
            connection.requestMethod = "POST"
            // Both timeouts are in milliseconds, so connecting and each read may wait up to five
            // seconds.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            val agent = System.getProperty("http.agent")
            connection.setRequestProperty("User-Agent", agent)
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Content-Encoding", "gzip")

            // Zero asks for the default chunk length, so the body is streamed without a known
            // content length.
            connection.setChunkedStreamingMode(0)
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false

            os = connection.outputStream
            val gos = GZIPOutputStream(os, 4096, true)
            if (body != null) {
                gos.write(body.toByteArray())
            }
            gos.flush()
            // Closing writes the gzip trailer, which must happen before the response is read or
            // the server receives an incomplete body.
            gos.close()

            // Opening the output stream already connected the request, so this call has no further
            // effect.
            connection.connect()
            val responseCode = connection.responseCode
            // Example: a 404 reads the error stream, then throws ResponseException with code 404
            // and the body in its message.
            inputStream = if (responseCode == 200) {
                connection.inputStream
            } else {
                connection.errorStream
            }

            val buffer = ByteArray(1024)
            var bytesRead: Int
            // the error stream is null when the server sent no body
            if (inputStream != null) {
                bytesOut = ByteArrayOutputStream()
                while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                    bytesOut.write(buffer, 0, bytesRead)
                }
            }

            // Bytes are decoded with the platform default charset.
            val responseString = bytesOut.toString()

            NeloLogger.logWarn(ContextHolder.context,
                "http_code: " + responseCode + ", ret_content: " + responseString)

            if (responseCode != 200) {
                throw ResponseException(
                    String.format("flush failure\nURL '%s'\nresponse '%s'\nresponse code is '%s'",
                        url, responseString, responseCode),
                    responseCode)
            }

            return responseString
        } catch (e: MalformedURLException) {
            NeloLogger.logError(ContextHolder.context, "postRequest, MalformedURLException", e)
            throw NetworkException(e)
        } catch (e: IOException) {
            NeloLogger.logError(ContextHolder.context, "postRequest, io exception", e)
            throw NetworkException(e)
        } catch(e: ResponseException) {
            NeloLogger.logError(ContextHolder.context, "postRequest, response error", e)
            throw e
        } catch (e: Exception) {
            NeloLogger.logError(ContextHolder.context, "postRequest, unknow error", e)
            throw e
        } finally {
            try {
                bytesOut.close()
                inputStream?.close()
                os?.close()
            } catch (e: IOException) {
                NeloLogger.logError(ContextHolder.context, "postRequest, close error", e)
            }
        }
    }
}
