/*
 * Streams an HTTP response body into a file and reports on it through the DownloadListener.
 * download() builds a GET request from the URL and enqueues it on OkHttp. On a successful response
 * the body is copied in 8 KB chunks, and each whole-percent change is reported. A failed call, a
 * non-success status or a write error ends in onFail, and on a write error the partial file is
 * deleted. Only a complete copy reaches onFinishDownload.
 */
package com.solsarex.smart_platform.utils.download

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads a file with OkHttp on its own thread. [DownloadListener.onStartDownload] runs on the
 * caller's thread, onProgress (0-100) and onFail on the download thread, onFinishDownload on the
 * main thread.
 */
class DownloadUtil(private val listener: DownloadListener) {

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String?, file: File) {
        listener.onStartDownload()
        val request = try {
            // A null URL becomes empty text, which Request.Builder.url rejects with
            // IllegalArgumentException; in that case onFail runs right away on the caller's
            // thread.
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener.onFail("下载地址无效: $url")
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFail(e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response and its body on every exit path, including the early
                // return and the caught IOException.
                response.use {
                    val body = it.body()
                    // A non-2xx status or a missing body fails with the status code, for example
                    // "HTTP 404", and leaves the file untouched.
                    if (!it.isSuccessful || body == null) {
                        listener.onFail("HTTP ${it.code()}")
                        return
                    }
                    try {
                        file.parentFile?.mkdirs()
                        // contentLength is -1 when the server sends no length; the loop then skips
                        // progress and only the final 100 is reported.
                        val total = body.contentLength()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    if (total > 0) {
                                        // Multiplying before dividing keeps whole percents: 52,000
                                        // of 200,000 bytes gives 5,200,000 / 200,000 = 26.
                                        val progress = (done * 100 / total).toInt()
                                        // Only whole-percent changes are reported.
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            listener.onProgress(progress)
                                        }
                                    }
                                }
                            }
                        }
                        // Guarantees that 100 is reported exactly once, also when the length was
                        // unknown and no progress was reported.
                        if (lastProgress != 100) listener.onProgress(100)
                        mainHandler.post { listener.onFinishDownload() }
                    } catch (e: IOException) {
                        // Removes the partly written file so no truncated copy is left behind;
                        // onFail then runs on the download thread.
                        file.delete()
                        listener.onFail(e.message ?: e.toString())
                    }
                }
            }
        })
    }
}
