// Stand-in for uCrop's TransformImageView (not served here): loads an image from a file or content
// URI (scaled down to maxBitmapSize), shows it fitted and centred, and turns it.
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class TransformImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    interface TransformImageListener {
        fun onLoadComplete()
        fun onLoadFailure(e: Exception)
        fun onRotate(currentAngle: Float)
        fun onScale(currentScale: Float)
    }

    var maxBitmapSize = 0
    protected var bitmap: Bitmap? = null
    protected var outputUri: Uri? = null
    protected val displayMatrix = Matrix()
    private var listener: TransformImageListener? = null
    private var angle = 0f

    /** Called after the image is fitted into the view, with its bounds on screen. */
    internal var onImageFitted: ((RectF) -> Unit)? = null

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setTransformImageListener(listener: TransformImageListener?) {
        this.listener = listener
    }

    /** The image's bounds in view coordinates. */
    val imageRect: RectF
        get() = RectF(0f, 0f, (bitmap?.width ?: 0).toFloat(), (bitmap?.height ?: 0).toFloat()).also { displayMatrix.mapRect(it) }

    /**
     * Decodes synchronously and ignores EXIF orientation, where uCrop loads in a background task
     * and applies it; a failed load here reports onLoadFailure and then also throws.
     */
    fun setImageUri(imageUri: Uri, outputUri: Uri?) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(imageUri, bounds)
        var sample = 1
        while (maxBitmapSize > 0 && maxOf(bounds.outWidth, bounds.outHeight) / sample > maxBitmapSize) sample *= 2
        val loaded = decode(imageUri, BitmapFactory.Options().apply { inSampleSize = sample })
        if (loaded == null) {
            val error = IllegalArgumentException("cannot load $imageUri")
            listener?.onLoadFailure(error)
            throw error
        }
        this.outputUri = outputUri
        angle = 0f
        show(loaded)
        listener?.onLoadComplete()
    }

    private fun decode(uri: Uri, options: BitmapFactory.Options): Bitmap? =
        if (uri.scheme == "content") context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        else BitmapFactory.decodeFile(uri.path, options)

    /**
     * Turns the bitmap itself and fits it to the view again, so any scale is lost, where uCrop
     * only turns the display matrix about its centre.
     */
    fun postRotate(degrees: Float) {
        val source = bitmap ?: return
        show(Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(degrees) }, true))
        angle = (angle + degrees) % 360
        listener?.onRotate(angle)
    }

    protected fun show(image: Bitmap?) {
        bitmap = image
        setImageBitmap(image)
        fit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val image = bitmap ?: return
        if (width == 0 || height == 0) return
        val scale = minOf(width.toFloat() / image.width, height.toFloat() / image.height)
        displayMatrix.setScale(scale, scale)
        displayMatrix.postTranslate((width - image.width * scale) / 2, (height - image.height * scale) / 2)
        imageMatrix = displayMatrix
        onImageFitted?.invoke(imageRect)
    }
}
