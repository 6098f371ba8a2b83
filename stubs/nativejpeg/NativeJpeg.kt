/*
 * Gathers an image tile by tile in the object's fields and encodes it only at the end. writeHeader
 * stores the sizes and quality, resets the tile counter and allocates a width*height*3 byte
 * buffer. Each readChunkInSwappedOrder call copies the first three bytes of every read pixel to
 * the next tile position in row-major order, flipping rows and dropping what falls past the right
 * or bottom edge. writeEOF then transforms each 8x8 block per component, quantises it with the
 * same quality-scaled tables as the header, Huffman-codes DC differences and zigzag AC runs, and
 * frees the buffer. Edge blocks repeat the last column and row, and the buffer arguments are never
 * read.
 */
package nativejpeg

import android.opengl.GLES20
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Stand-in for the JNI library `native-jpeg` that RoxSaverJPEG loads (it can't be had here): a
 * small baseline JPEG encoder (4:4:4, the standard tables of the JPEG specification at the given
 * quality). [writeHeader] writes the header up to the scan, [readChunkInSwappedOrder] reads the
 * bound frame buffer (pixels Y, Cb, Cr, 255; rows bottom up) as the next tile, left to right and
 * top to bottom, and [writeEOF] encodes the collected image and ends the file. One export at a time.
 */
object NativeJpeg {

    private var width = 0
    private var height = 0
    private var tileWidth = 0
    private var tileHeight = 0
    private var quality = 0
    private var tileIndex = 0
    private var ycc = ByteArray(0)

    /** Takes the place of System.loadLibrary("native-jpeg"). */
    fun load() {}

    fun writeHeader(out: OutputStream, buffer: ByteArray, width: Int, height: Int, tileWidth: Int, tileHeight: Int, quality: Int) {
        this.width = width
        this.height = height
        this.tileWidth = tileWidth
        this.tileHeight = tileHeight
        this.quality = quality
        tileIndex = 0
        ycc = ByteArray(width * height * 3)
        val luma = scaledTable(LUMA_QUANT, quality)
        val chroma = scaledTable(CHROMA_QUANT, quality)
        out.write(byteArrayOf(0xFF.toByte(), 0xD8.toByte()))
        segment(out, 0xDB, byteArrayOf(0) + ByteArray(64) { luma[ZIGZAG[it]].toByte() } +
                byteArrayOf(1) + ByteArray(64) { chroma[ZIGZAG[it]].toByte() })
        segment(out, 0xC0, byteArrayOf(8, (height shr 8).toByte(), height.toByte(), (width shr 8).toByte(), width.toByte(), 3,
                1, 0x11, 0, 2, 0x11, 1, 3, 0x11, 1))
        segment(out, 0xC4, byteArrayOf(0x00) + DC_LUMA_BITS + DC_LUMA_VALUES + byteArrayOf(0x10) + AC_LUMA_BITS + AC_LUMA_VALUES +
                byteArrayOf(0x01) + DC_CHROMA_BITS + DC_CHROMA_VALUES + byteArrayOf(0x11) + AC_CHROMA_BITS + AC_CHROMA_VALUES)
        segment(out, 0xDA, byteArrayOf(3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0))
    }

    fun readChunkInSwappedOrder(out: OutputStream, buffer: ByteArray) {
        val pixels = ByteBuffer.allocateDirect(tileWidth * tileHeight * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, tileWidth, tileHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val columns = (width + tileWidth - 1) / tileWidth
        val left = (tileIndex % columns) * tileWidth
        val top = (tileIndex / columns) * tileHeight
        tileIndex++
        for (row in 0 until tileHeight) {
            val y = top + row
            if (y >= height) break
            val sourceRow = tileHeight - 1 - row
            for (column in 0 until tileWidth) {
                val x = left + column
                if (x >= width) break
                val source = (sourceRow * tileWidth + column) * 4
                val target = (y * width + x) * 3
                ycc[target] = pixels.get(source)
                ycc[target + 1] = pixels.get(source + 1)
                ycc[target + 2] = pixels.get(source + 2)
            }
        }
    }

    fun writeEOF(out: OutputStream, buffer: ByteArray) {
        val quant = arrayOf(scaledTable(LUMA_QUANT, quality), scaledTable(CHROMA_QUANT, quality))
        val dc = arrayOf(HuffmanCode(DC_LUMA_BITS, DC_LUMA_VALUES), HuffmanCode(DC_CHROMA_BITS, DC_CHROMA_VALUES))
        val ac = arrayOf(HuffmanCode(AC_LUMA_BITS, AC_LUMA_VALUES), HuffmanCode(AC_CHROMA_BITS, AC_CHROMA_VALUES))
        val bits = BitWriter(out)
        val previousDc = IntArray(3)
        val block = DoubleArray(64)
        for (blockY in 0 until (height + 7) / 8) for (blockX in 0 until (width + 7) / 8) for (component in 0 until 3) {
            for (i in 0 until 64) {
                val x = minOf(blockX * 8 + i % 8, width - 1)
                val y = minOf(blockY * 8 + i / 8, height - 1)
                block[i] = (ycc[(y * width + x) * 3 + component].toInt() and 0xFF) - 128.0
            }
            val table = if (component == 0) 0 else 1
            val coefficients = forwardDct(block, quant[table])
            val diff = coefficients[0] - previousDc[component]
            previousDc[component] = coefficients[0]
            bits.writeValue(dc[table], 0, diff)
            var run = 0
            for (k in 1 until 64) {
                val value = coefficients[ZIGZAG[k]]
                if (value == 0) {
                    run++
                    continue
                }
                while (run > 15) {
                    bits.write(ac[table].codes[0xF0], ac[table].lengths[0xF0])
                    run -= 16
                }
                bits.writeValue(ac[table], run, value)
                run = 0
            }
            if (run > 0) bits.write(ac[table].codes[0], ac[table].lengths[0])
        }
        bits.flush()
        out.write(byteArrayOf(0xFF.toByte(), 0xD9.toByte()))
        ycc = ByteArray(0)
    }

    private fun segment(out: OutputStream, marker: Int, data: ByteArray) {
        val length = data.size + 2
        out.write(byteArrayOf(0xFF.toByte(), marker.toByte(), (length shr 8).toByte(), length.toByte()))
        out.write(data)
    }

    private fun scaledTable(table: IntArray, quality: Int): IntArray {
        val q = quality.coerceIn(1, 100)
        val scale = if (q < 50) 5000 / q else 200 - 2 * q
        return IntArray(64) { ((table[it] * scale + 50) / 100).coerceIn(1, 255) }
    }

    private val COSINES = Array(8) { u -> DoubleArray(8) { x -> (if (u == 0) sqrt(0.5) else 1.0) / 2 * cos((2 * x + 1) * u * PI / 16) } }

    /** The quantised coefficients (natural order) of an 8x8 block. */
    private fun forwardDct(block: DoubleArray, quant: IntArray): IntArray {
        val rows = DoubleArray(64)
        for (y in 0 until 8) for (u in 0 until 8) {
            var sum = 0.0
            for (x in 0 until 8) sum += COSINES[u][x] * block[y * 8 + x]
            rows[y * 8 + u] = sum
        }
        return IntArray(64) { i ->
            val u = i % 8
            val v = i / 8
            var sum = 0.0
            for (y in 0 until 8) sum += COSINES[v][y] * rows[y * 8 + u]
            (sum / quant[i]).roundToInt()
        }
    }

    /** Canonical codes of a table given as code counts per length and symbols. */
    private class HuffmanCode(bits: ByteArray, values: ByteArray) {
        val codes = IntArray(256)
        val lengths = IntArray(256)

        init {
            var code = 0
            var index = 0
            for (length in 1..16) {
                repeat(bits[length - 1].toInt()) {
                    val symbol = values[index++].toInt() and 0xFF
                    codes[symbol] = code++
                    lengths[symbol] = length
                }
                code = code shl 1
            }
        }
    }

    private class BitWriter(private val out: OutputStream) {
        private var accumulator = 0
        private var count = 0

        fun write(code: Int, length: Int) {
            for (i in length - 1 downTo 0) {
                accumulator = (accumulator shl 1) or ((code shr i) and 1)
                if (++count == 8) {
                    out.write(accumulator)
                    if (accumulator == 0xFF) out.write(0)
                    accumulator = 0
                    count = 0
                }
            }
        }

        /** A run of zeros and a value: its size category by the table, then the value's bits. */
        fun writeValue(table: HuffmanCode, run: Int, value: Int) {
            var magnitude = if (value < 0) -value else value
            var size = 0
            while (magnitude > 0) {
                size++
                magnitude = magnitude shr 1
            }
            val symbol = (run shl 4) or size
            write(table.codes[symbol], table.lengths[symbol])
            if (size > 0) write(if (value < 0) value - 1 + (1 shl size) else value, size)
        }

        fun flush() {
            while (count != 0) write(1, 1)
        }
    }

    private val ZIGZAG = intArrayOf(
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    )

    private val LUMA_QUANT = intArrayOf(
        16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99
    )

    private val CHROMA_QUANT = IntArray(64) { i ->
        val x = i % 8
        val y = i / 8
        when {
            x < 4 && y < 4 -> intArrayOf(17, 18, 24, 47, 18, 21, 26, 66, 24, 26, 56, 99, 47, 66, 99, 99)[y * 4 + x]
            else -> 99
        }
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private val DC_LUMA_BITS = bytes(0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0)
    private val DC_LUMA_VALUES = bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
    private val DC_CHROMA_BITS = bytes(0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0)
    private val DC_CHROMA_VALUES = DC_LUMA_VALUES
    private val AC_LUMA_BITS = bytes(0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d)
    private val AC_LUMA_VALUES = bytes(
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
        0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
        0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
        0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    )
    private val AC_CHROMA_BITS = bytes(0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77)
    private val AC_CHROMA_VALUES = bytes(
        0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
        0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
        0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
        0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
        0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
        0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
        0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
        0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
        0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
        0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    )
}
