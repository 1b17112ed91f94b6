/*
 * Drives the rain with a Runnable posted about every 16 ms. Each tick may add a packet, moves all
 * packets down by their speeds, drops those past the bottom and redraws; touch handling removes
 * tapped packets between ticks. The launched and taken counters live across ticks and are reset by
 * startRain, so a rain must be started before taps count.
 */
package com.garrilix.jxjb.redenveloprain.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Random
import unnamed.DensityUtil

/**
 * The rain: red packets enter from the top, one every few frames, and fall at their own speeds. A
 * tap on a packet takes it and reports it; when every packet has been taken or has left the
 * bottom, the rain reports its end.
 */
class RedPacketFallingView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnRedPacketClickListener {
        fun onRedPacketClick(packet: FallingItem, x: Int, y: Int)
        fun onRainEnd(count: Int, total: Int, isEnd: Boolean)
    }

    /**
     * Position changes as the packet falls; contains tests the packet's rectangle with inclusive
     * edges.
     */
    class FallingItem(var x: Float, var y: Float, val speed: Float, private val width: Int, private val height: Int) {
        fun itemWidth() = width
        fun itemHeight() = height
        fun contains(touchX: Float, touchY: Float) = touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height
    }

    private val items = mutableListOf<FallingItem>()
    private val random = Random()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E8412C") }
    private val packetWidth = DensityUtil.dp2px(44)
    private val packetHeight = DensityUtil.dp2px(56)
    private var listener: OnRedPacketClickListener? = null
    private var total = 0
    private var launched = 0
    private var taken = 0
    private var frame = 0
    private var running = false
    /**
     * The Runnable reposts itself only while running, so setting running to false ends the loop
     * after the current tick.
     */
    private val tick = object : Runnable {
        override fun run() {
            step()
            if (running) postDelayed(this, FRAME_MS)
        }
    }

    /** The packets on screen now. */
    val fallingItems: List<FallingItem> get() = items

    fun setOnRedPacketClickListener(listener: OnRedPacketClickListener?) {
        this.listener = listener
    }

    /** Starts a rain; a [dense] rain has more packets. */
    fun startRain(dense: Boolean) {
        total = if (dense) 40 else 25
        launched = 0
        taken = 0
        frame = 0
        items.clear()
        running = true
        // Removing a pending tick first keeps a restart from running two loops at double speed.
        removeCallbacks(tick)
        post(tick)
    }

    /** Stops the rain where it is, without reporting an end. */
    fun stopRain() {
        running = false
        removeCallbacks(tick)
        items.clear()
        invalidate()
    }

    private fun step() {
        // frame advances only while packets remain to launch, with one packet every 10 ticks, so
        // 25 packets take 241 ticks, about 4 s.
        if (launched < total && frame++ % SPAWN_EVERY_FRAMES == 0) {
            // maxOf keeps nextInt's bound positive on a view narrower than a packet or not yet
            // measured.
            val x = random.nextInt(maxOf(1, width - packetWidth)).toFloat()
            // The speed is 3 to 6 dp per tick.
            val speed = DensityUtil.dp2px(3 + random.nextInt(4)).toFloat()
            // Starting one packet height above the top lets the packet slide in instead of
            // appearing.
            items += FallingItem(x, -packetHeight.toFloat(), speed, packetWidth, packetHeight)
            launched++
        }
        items.forEach { it.y += it.speed }
        // A packet leaves once its top passes the bottom edge.
        items.removeAll { it.y > height }
        invalidate()
        // The end is reported once: running turns false, so no further tick runs.
        if (launched == total && items.isEmpty()) {
            running = false
            listener?.onRainEnd(taken, total, true)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val corner = packetWidth / 6f
        items.forEach { canvas.drawRoundRect(it.x, it.y, it.x + packetWidth, it.y + packetHeight, corner, corner, paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only a press while running acts; other events are consumed only while the rain runs.
        if (event.action != MotionEvent.ACTION_DOWN || !running) return running
        // Later packets are drawn over earlier ones, so the last one hit is the one on top; a tap
        // on empty space is still consumed.
        val packet = items.lastOrNull { it.contains(event.x, event.y) } ?: return true
        items.remove(packet)
        taken++
        listener?.onRedPacketClick(packet, event.x.toInt(), event.y.toInt())
        invalidate()
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping here keeps the loop from posting to a detached view.
        stopRain()
    }

    companion object {
        private const val FRAME_MS = 16L
        private const val SPAWN_EVERY_FRAMES = 10
    }
}
