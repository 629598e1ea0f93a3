/*
 * Downloads a URL to a file on a shared thread pool and reports progress, success or failure
 * through an optional listener. downloadFile returns at once and queues the download. A worker
 * thread then opens the connection and rejects a missing or non-positive content length. It
 * creates the target directory and copies the stream in 1 KB chunks while reporting the running
 * byte count. DelegateListenerImpl delivers each report either directly on the worker thread or
 * posted to the UI thread, and failures use code -1 for a bad length, -2 for a null stream and -3
 * for a thrown exception.
 */
package com.wellevex.network

import com.wellevex.common.utils.OMNICommonThreadFactory
import com.wellevex.common.utils.ThreadHelper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic

class DownloadUtils {

    companion object {

        /**
         * One thread more than the available processors, e.g. 9 on an 8-core device, shared by
         * every download; further downloads wait in the queue until a thread is free.
         */
        private val executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1, OMNICommonThreadFactory("Download"))

        /**
         * Routes each of the three callbacks to the caller's listener, either on the calling
         * thread or posted to the UI thread, as chosen once by listenerInUIThread.
         */
        private class DelegateListenerImpl(
                private val listener: DownloadListener,
                private val listenerInUIThread: Boolean
        ) : DownloadListener {

            override fun onProgress(current: Int, total: Int) {
                if (listenerInUIThread) {
                    ThreadHelper.postUIThread { listener.onProgress(current, total) }
                } else {
                    listener.onProgress(current, total)
                }
            }

            override fun onSuccess() {
                if (listenerInUIThread) {
                    ThreadHelper.postUIThread { listener.onSuccess() }
                } else {
                    listener.onSuccess()
                }
            }

            override fun onFailed(code: Int, msg: String) {
                if (listenerInUIThread) {
                    ThreadHelper.postUIThread { listener.onFailed(code, msg) }
                } else {
                    listener.onFailed(code, msg)
                }
            }
        }

        @JvmStatic
        fun downloadFile(downloadUrl: String, dirPath: String, fileName: String, listener: DownloadListener?, listenerInUIThread: Boolean) {

            LogUtils.d("Download file[$downloadUrl], dirPath[$dirPath], fileName[$fileName]")

            // A null listener gives a null delegate, so every later report is skipped by the ?.
            // calls while the download still runs.
            val delegateListener = listener?.let {
                DelegateListenerImpl(it, listenerInUIThread)
            }

            executors.execute {

                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null

                try {
                    val connection = URL(downloadUrl).openConnection()
                    connection.connect()

                    // get download max length
                    val maxLength = connection.contentLength
                    // URLConnection reports -1 when the server sends no length, so such downloads
                    // fail with code -1 before any file is created.
                    if (maxLength <= 0) {
                        delegateListener?.onFailed(-1, "Download file size is $maxLength")
                        return@execute
                    }

                    // get input stream
                    inputStream = connection.getInputStream()
                    if (inputStream == null) {
                        delegateListener?.onFailed(-2, "Download error, get input stream failed.")
                        return@execute
                    }

                    // check dir path
                    val dir = File(dirPath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }

                    // open file output
                    outputStream = FileOutputStream(File(dir, fileName))
                    // Progress is reported after each chunk as bytes written so far against
                    // maxLength, so a 3000-byte file reports 1024, 2048, then 3000 of 3000.
                    var currentPosition = 0
                    val byteArray = ByteArray(1024)

                    while (true) {
                        val readLength = inputStream.read(byteArray)
                        if (readLength == -1) {
                            inputStream.close()
                            outputStream.close()
                            LogUtils.d("File: $fileName download success.")
                            delegateListener?.onSuccess()
                            break
                        }
                        outputStream.write(byteArray, 0, readLength)
                        currentPosition += readLength
                        delegateListener?.onProgress(currentPosition, maxLength)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    inputStream?.close()
                    outputStream?.close()
                    delegateListener?.onFailed(-3, e.message ?: "Download failed.")
                }
            }
        }
    }

    interface DownloadListener {
        fun onProgress(current: Int, total: Int)

        fun onSuccess()

        fun onFailed(code: Int, msg: String)
    }
}
