// Stand-in for uCrop's OverlayView (not served here): the crop frame over the image; in freestyle
// mode a corner can be dragged.
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

class OverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val cropViewRect = RectF()
    private var freestyleCropMode = 0
    private var showCropGrid = true
    private val mCropFramePaint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 2f }
    private val mCropFrameCornersPaint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 6f }
    private var mCropRectCornerTouchAreaLineLength = 30
    private var draggedCorner = -1

    fun setFreestyleCropMode(mode: Int) {
        freestyleCropMode = mode
    }

    fun setShowCropGrid(show: Boolean) {
        showCropGrid = show
    }

    private val imageBounds = RectF()

    /** Frames [bounds] within the view's padding (again once the view has its size). */
    internal fun frame(bounds: RectF) {
        imageBounds.set(bounds)
        cropViewRect.set(bounds)
        if (!cropViewRect.intersect(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())) cropViewRect.setEmpty()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        frame(RectF(imageBounds))
    }

    /**
     * Draws no dimmed area outside the frame, one centre line each way instead of uCrop's default
     * three-by-three grid, and corner marks only at top-left and bottom-right.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cropViewRect.isEmpty) return
        canvas.drawRect(cropViewRect, mCropFramePaint)
        if (showCropGrid) {
            canvas.drawLine(cropViewRect.centerX(), cropViewRect.top, cropViewRect.centerX(), cropViewRect.bottom, mCropFramePaint)
            canvas.drawLine(cropViewRect.left, cropViewRect.centerY(), cropViewRect.right, cropViewRect.centerY(), mCropFramePaint)
        }
        val length = mCropRectCornerTouchAreaLineLength.toFloat()
        canvas.drawRect(cropViewRect.left, cropViewRect.top, cropViewRect.left + length, cropViewRect.top + length, mCropFrameCornersPaint)
        canvas.drawRect(cropViewRect.right - length, cropViewRect.bottom - length, cropViewRect.right, cropViewRect.bottom, mCropFrameCornersPaint)
    }

    /**
     * Only the four corners drag, and the frame may pass the image; uCrop also moves the whole
     * frame from inside and keeps a minimum frame size.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (freestyleCropMode == 0 || cropViewRect.isEmpty) return false
        val corners = listOf(cropViewRect.left to cropViewRect.top, cropViewRect.right to cropViewRect.top,
            cropViewRect.right to cropViewRect.bottom, cropViewRect.left to cropViewRect.bottom)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> draggedCorner = corners.indexOfFirst { (x, y) ->
                hypot(x - event.x, y - event.y) <= mCropRectCornerTouchAreaLineLength
            }
            MotionEvent.ACTION_MOVE -> {
                when (draggedCorner) {
                    0 -> { cropViewRect.left = event.x; cropViewRect.top = event.y }
                    1 -> { cropViewRect.right = event.x; cropViewRect.top = event.y }
                    2 -> { cropViewRect.right = event.x; cropViewRect.bottom = event.y }
                    3 -> { cropViewRect.left = event.x; cropViewRect.bottom = event.y }
                }
                cropViewRect.sort()
                invalidate()
            }
            else -> draggedCorner = -1
        }
        return draggedCorner != -1
    }
}
