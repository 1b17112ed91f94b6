// Stand-in for Luban (top.zibin.luban, not served here): compresses an image file on a worker thread
// with Bitmap.compress (scaled down to at most 1280 px on its longer side, JPEG quality 60, or PNG
// when alpha is kept and the image has it) into the target folder, and reports the result on the
// main thread. Files under ignoreBy KB, or refused by the filter, are handed back as they are.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}

fun interface CompressionPredicate {
    fun apply(path: String?): Boolean
}

class Luban private constructor(private val context: Context) {
    private val files = mutableListOf<File>()
    private var ignoreKb = 100
    private var focusAlpha = false
    private var targetDir: String? = null
    private var predicate: CompressionPredicate? = null
    private var listener: OnCompressListener? = null

    fun load(file: File) = apply { files += file }
    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }
    fun setFocusAlpha(focus: Boolean) = apply { focusAlpha = focus }
    fun setTargetDir(dir: String) = apply { targetDir = dir }
    fun filter(predicate: CompressionPredicate) = apply { this.predicate = predicate }
    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        for (file in files) {
            main.post { listener?.onStart() }
            // Each file gets its own thread, so results can arrive in any order, whereas the
            // library runs them one after another on AsyncTask's serial executor.
            Thread {
                val result = runCatching { compress(file) }
                main.post { result.fold({ listener?.onSuccess(it) }, { listener?.onError(it) }) }
            }.start()
        }
    }

    private fun compress(file: File): File {
        if (predicate?.apply(file.path) == false || file.length() <= ignoreKb * 1024L) return file
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        // The bitmap is never turned to match its EXIF orientation, which the library does for
        // JPEGs.
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: ${file.path}")
        val png = focusAlpha && bitmap.hasAlpha()
        val out = File(targetDir ?: context.cacheDir.path, "${System.currentTimeMillis()}." + if (png) "png" else "jpg")
        out.outputStream().use { bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
