/*
 * Decodes a GIF from a stream and shows one of its frames as a GL texture, chosen by a playback
 * time. loadStream builds the decoder and a sorted table of frame start times under the write
 * lock, then seeks to time zero. setTime maps a time to a frame and seeks the decoder, and
 * loadTexture uploads the decoder's current frame to the GPU. The fair read-write lock keeps a
 * reload from swapping or recycling the decoder while a seek or upload is reading it.
 */
package app.gif.texture

import android.opengl.GLES20
import android.util.Log
import support.IntMath
import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.utils.ThreadUtils
import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import pl.droidsonroids.gif.GifOptions
import pl.droidsonroids.gif.GifTexImage2D
import pl.droidsonroids.gif.InputSource

open class GifTexture : GlTexture(GLES20.GL_TEXTURE_2D), Animatable {

    private var decoder: GifTexImage2D? = null
    private var totalDuration: Long = 0
    // Start time of each frame mapped to its frame index
    private val frameStartTimes = TreeMap<Long, Int>()
    private val lock = ReentrantReadWriteLock(true)


    fun loadStream(stream: InputStream) {
        lock.write {
            val currentDecoder = decoder
            val decoder = GifTexImage2D(InputSource.InputStreamSource(stream), GifOptions().apply { setInIsOpaque(false);setInSampleSize(1); } )
            decoder.setSpeed(0.00001f)
            totalDuration = 0
            frameStartTimes.clear()
            // Keys are cumulative start times: frame durations of 100, 50 and 200 ms give keys
            // 0→0, 100→1, 150→2 and a totalDuration of 350.
            for (frameIndex in 0 until decoder.getNumberOfFrames() ) {
                frameStartTimes[totalDuration] = frameIndex
                totalDuration += decoder.getFrameDuration(frameIndex).toLong()
            }
            height = decoder.getHeight()
            width = decoder.getWidth()
            this.decoder = decoder
            // The old decoder is recycled only after the new one is stored, and readers are
            // excluded by the write lock, so no reader sees a recycled decoder.
            currentDecoder?.recycle()
        }
        setTime(0)
    }


    override var width = 1
        set(value) {
            field = value
        }

    override var height = 1
        set(value) {
            field = value
        }

    override fun isAnimated(): Boolean {
        return false
    }

    override fun onFrameAdvanced(newFrameID: Int) {
    }

    fun setTime(timeMS: Long, repeatMode: Boolean = true) {
        lock.read {
            // The time wraps modulo the total length, and floorKey takes the last frame starting
            // at or before it: 420 ms gives 70, so frame 0. With no frames the table is empty,
            // floorKey returns null and nothing is seeked.
            val frameStartTime = frameStartTimes.floorKey(if (totalDuration > 0) timeMS % totalDuration else timeMS)
            if (frameStartTime != null) {
                val frameIndex = frameStartTimes[frameStartTime]
                if (frameIndex != null) {
                    // In repeat mode, a hit on frame 0 is replaced by the index IntMath.coerce
                    // gives for 1 and the last frame index.
                    val index = if (repeatMode && frameIndex == 0) {
                        IntMath.coerce(1, frameStartTimes.size - 1)
                    } else {
                        frameIndex
                    }

                    try {
                        decoder?.let { decoder ->
                            if (decoder.getCurrentFrameIndex() != index) {
                                decoder.seekToFrame(index)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }

    @Throws(InterruptedException::class)
    override fun loadTexture(): Boolean {
        lock.read {
            // Returns false before allocating anything when no stream has been loaded.
            val decoder = decoder ?: return false
            allocateTextureOnGPU()
            val handleId = glTextureId
            if (handleId != -1) {
                // Retry the upload, letting the GL thread recover between failed attempts
                var tries = 5
                // Up to 5 rounds of 10 attempts with a 1 ms sleep between rounds; after 50
                // failures the method falls through and returns false.
                while (tries-- > 0) {
                    var triesInterval = 10
                    while (triesInterval-- > 0) {
                        GLES20.glBindTexture(glTarget, glTextureId)
                        decoder.glTexImage2D(glTarget, 0)
                        if (GlContextBase.hasGlError()) {
                            // On a GL error, the current GL thread, if there is one, is told to
                            // recover before the next attempt.
                            val glThread: GlThread? = ThreadUtils.currentGlThread()
                            glThread?.recover()
                        } else {
                            onTextureUploaded()
                            return true
                        }
                    }
                    Thread.sleep(1)
                }
            } else {
                Log.e("Texture", "Error loading texture.")
            }
        }
        return false
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
    }

    override fun onRelease() {
        super.onRelease()
        lock.read {
            decoder?.recycle()
        }
    }
}
