// Stand-in for uCrop's GestureCropImageView (not served here): crops the shown image to the crop
// rectangle (view coordinates) and saves the crop to the output URI.
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import com.yalantis.ucrop.callback.BitmapCropCallback
import java.io.File

class GestureCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TransformImageView(context, attrs) {
    var isScaleEnabled = true
    var isRotateEnabled = true
    var targetAspectRatio = 0f
    private val cropRect = RectF()

    fun setCropRect(rect: RectF) {
        cropRect.set(rect)
    }

    /** Keeps the crop rectangle on the image, so the crop holds only image pixels. */
    @JvmOverloads
    fun setImageToWrapCropBounds(animate: Boolean = true) {
        // Shrinks the crop rectangle to the image and ignores animate, where uCrop moves and
        // scales the image to cover the crop bounds.
        if (!cropRect.intersect(imageRect)) cropRect.setEmpty()
    }

    /**
     * Crops and writes synchronously on the calling thread, where uCrop does this in a background
     * task.
     */
    fun cropAndSaveImage(format: Bitmap.CompressFormat, quality: Int, callback: BitmapCropCallback) {
        try {
            val image = bitmap ?: throw IllegalStateException("no image to crop")
            val output = outputUri ?: throw IllegalStateException("no output uri")
            val area = RectF(cropRect).also { Matrix().apply { displayMatrix.invert(this) }.mapRect(it) }
            val left = area.left.toInt().coerceIn(0, image.width - 1)
            val top = area.top.toInt().coerceIn(0, image.height - 1)
            val width = (area.right.toInt() - left).coerceIn(1, image.width - left)
            val height = (area.bottom.toInt() - top).coerceIn(1, image.height - top)
            val cropped = Bitmap.createBitmap(image, left, top, width, height)
            File(output.path!!).outputStream().use { cropped.compress(format, quality, it) }
            callback.onBitmapCropped(output, left, top, width, height)
        } catch (e: Exception) {
            callback.onCropFailure(e)
        }
    }

    internal fun clear() {
        show(null)
        cropRect.setEmpty()
    }
}
