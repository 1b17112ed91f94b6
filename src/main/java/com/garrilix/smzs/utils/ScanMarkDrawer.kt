/*
 * Boxes and numbers a scan result's located items on the given bitmap, which must be mutable for
 * Canvas to draw on it.
 */
package com.garrilix.smzs.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.garrilix.common.model.scan.ToolScanResultModel

/** Draws the counted objects of a count result on a (mutable) bitmap, each boxed and numbered. */
object ScanMarkDrawer {

    /** Marks each distinct box of [result] on [bitmap] and returns how many were marked. */
    fun drawMarks(result: ToolScanResultModel, bitmap: Bitmap): Int {
        val canvas = Canvas(bitmap)
        val box = Paint().apply { style = Paint.Style.STROKE; color = Color.RED; strokeWidth = 2f }
        val label = Paint().apply { color = Color.RED; textSize = 10f }
        val boxes = result.items.orEmpty().mapNotNull { it.location }
            .distinctBy { listOf(it.latitude, it.longitude, it.altitude, it.timestamp) }
        boxes.forEachIndexed { index, location ->
            val left = location.latitude.toFloat()
            val top = location.longitude.toFloat()
            // Latitude and longitude give left and top, and altitude and timestamp give width and
            // height: 10, 20, 30, 40 draws a box from (10, 20) to (40, 60).
            canvas.drawRect(left, top, left + location.altitude, top + location.timestamp, box)
            canvas.drawText("${index + 1}", left, top, label)
        }
        return boxes.size
    }
}
