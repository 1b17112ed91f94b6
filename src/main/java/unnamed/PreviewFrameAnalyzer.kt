/*
 * Averages a red estimate over an NV21 frame, pairing each luma byte with the V byte of its 2x2
 * block.
 */
package unnamed

/** Reads camera preview frames (NV21: a Y plane, then interleaved V and U at half resolution). */
object PreviewFrameAnalyzer {
    /** The frame's average red level, 0..255: how bright a fingertip over the torch shows. */
    fun averageBrightness(data: ByteArray, height: Int, width: Int): Int {
        val frameSize = width * height
        // Returns 0 for an empty or short buffer; a frame needs width*height*3/2 bytes.
        if (frameSize == 0 || data.size < frameSize * 3 / 2) return 0
        var sum = 0L
        for (row in 0 until height) {
            val chromaRow = frameSize + (row shr 1) * width
            for (column in 0 until width) {
                val luma = ((data[row * width + column].toInt() and 0xff) - 16).coerceAtLeast(0)
                val chromaV = (data[chromaRow + (column and 1.inv())].toInt() and 0xff) - 128
                // Fixed-point red: 1192/1024 ≈ 1.164 and 1634/1024 ≈ 1.596, with the result
                // clamped to 0..255.
                sum += ((1192 * luma + 1634 * chromaV) shr 10).coerceIn(0, 255)
            }
        }
        return (sum / frameSize).toInt()
    }
}
