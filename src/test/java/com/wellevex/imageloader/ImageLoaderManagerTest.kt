/*
 * Follows ImageLoaderManager from download to display. An image is shown with a circle
 * transformation, then read again from memory and, after release, from its file, with the server
 * downloading it only once. An unknown URL falls back to the error drawable. waitFor polls the
 * main looper because show sets the drawable asynchronously.
 */
package com.wellevex.imageloader

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.wellevex.imageloader.options.ImageViewShowOptions
import com.wellevex.imageloader.transform.impl.CircleBitmapTransformation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoaderManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun downloads(path: String) = BackendServer.calls().count { it.path == path }

    @Test
    fun showsOnceDownloadedImagesFromDiskAndMemoryAndTheErrorImage() = runBlocking {
        val base = BackendServer.start()
        ImageLoaderManager.checkInit(context)
        // This path yields a 30 by 20 image, as the later loads show, and the circle crop comes
        // out 20 by 20, the shorter side.
        val url = "$base/img/30x20/ff0000.png"
        val view = ImageView(context)
        ImageLoaderManager.show(url, view,
            ImageViewShowOptions.Builder().setBitmapTransformation(CircleBitmapTransformation()).build())
        waitFor { view.drawable != null }
        val circle = (view.drawable as BitmapDrawable).bitmap
        assertEquals(20, circle.width)
        assertEquals(20, circle.height)

        assertEquals(30, ImageLoaderManager.loadImage(url)!!.width) // from memory
        // After release, the load must come from the downloaded file, and the server still counts
        // a single download.
        ImageLoaderManager.release()
        assertTrue(File(ImageLoaderManager.downloadImage(url)!!).exists())
        assertEquals(20, ImageLoaderManager.loadImage(url)!!.height) // from the file
        assertEquals(1, downloads("/img/30x20/ff0000.png"))

        val failing = ImageView(context)
        ImageLoaderManager.show("$base/img/none", failing,
            ImageViewShowOptions.Builder().setErrorResId(android.R.drawable.ic_delete).build())
        waitFor { failing.drawable != null }
        assertEquals(android.R.drawable.ic_delete, shadowOf(failing.drawable).createdFromResId)
    }
}
