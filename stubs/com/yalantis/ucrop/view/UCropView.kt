// Stand-in for uCrop's UCropView (not served here): the image to crop under its crop frame; the frame
// starts on the whole image each time an image is shown.
package com.yalantis.ucrop.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class UCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val cropImageView = GestureCropImageView(context)
    val overlayView = OverlayView(context)

    init {
        addView(cropImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cropImageView.onImageFitted = { bounds -> overlayView.frame(bounds) }
    }

    /**
     * Clears the image and frame in place, where uCrop's UCropView replaces its crop image view
     * with a new one.
     */
    fun resetCropImageView() {
        cropImageView.clear()
        overlayView.frame(android.graphics.RectF())
    }
}
