/*
 * Decodes a photo on a new thread for each call and posts the bitmap to the main thread.
 */
package com.garrilix.smzs.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.net.URL

/** Loads a result's photo from a file or a URL off the main thread; the callback gets null on failure. */
object ScanImageLoader {
    private val main = Handler(Looper.getMainLooper())

    fun load(context: Context, path: String?, callback: (Bitmap?) -> Unit) {
        // An empty or null path answers null at once, on the caller's thread.
        if (path.isNullOrEmpty()) {
            callback(null)
            return
        }
        Thread {
            val bitmap = runCatching {
                // The http prefix also covers https. Any exception thrown while reading or
                // decoding gives null.
                if (path.startsWith("http")) URL(path).openStream().use { BitmapFactory.decodeStream(it) } else BitmapFactory.decodeFile(path)
            }.getOrNull()
            main.post { callback(bitmap) }
        }.start()
    }
}
