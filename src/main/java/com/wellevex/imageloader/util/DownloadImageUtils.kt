/*
 * Fetches an image over HttpURLConnection, either decoding the response into a Bitmap or writing
 * the raw bytes to a file. Both methods log the request through LogUtil.d. A malformed URL or an
 * IOException is printed and turned into null or false. HttpURLConnection throws an IOException
 * when reading the body of an error status, so such responses also end there.
 */
package com.wellevex.imageloader.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class DownloadImageUtils {
    companion object {
        fun downloadImage(url: String): Bitmap? {
            LogUtil.d("getImageBitmapFromNet#url = $url")
            return try {
                var bitmap: Bitmap? = null
                val myFileUrl: URL?
                myFileUrl = URL(url)
                // The cast needs an http or https URL; any other scheme yields a
                // ClassCastException, which neither catch clause handles.
                val conn = myFileUrl.openConnection() as HttpURLConnection
                conn.setDoInput(true)
                conn.connect()
                val `is` = conn.getInputStream()
                // decodeStream returns null when the body is not a decodable image, so a null
                // result can also follow a completed download.
                bitmap = BitmapFactory.decodeStream(`is`)
                `is`.close()
                bitmap
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                null
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        fun downloadImageToFile(url: String, filePath: String): Boolean {
            LogUtil.d("downloadImageToFile: url = $url, filePath = $filePath")
            try {
                val myFileUrl: URL?
                myFileUrl = URL(url)
                val conn = myFileUrl.openConnection() as HttpURLConnection
                conn.setDoInput(true)
                conn.connect()
                val `is` = conn.getInputStream()
                val file = File(filePath)
                // Reads the whole body into memory, then writes it to the file, replacing any
                // existing content; use closes the stream even if writing fails.
                `is`.use { file.writeBytes(it.readBytes()) }
                return true
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Reached only after one of the caught exceptions.
            return false
        }
    }
}
