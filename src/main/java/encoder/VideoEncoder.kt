package encoder

import ly.img.android.opengl.textures.GlTexture

/**
 * Writes the exported video. The saver queues the rendered frames while [isFinished] is false and
 * then asks [nextTime] until it answers -1; [finish] closes the file.
 */
interface VideoEncoder {

    /** True when no more frames are wanted (the end time is reached, or the encoder needs none). */
    val isFinished: Boolean

    /** A chunk of work begins on the GL thread. */
    fun start()

    /** The chunk of work ends (the export goes on with the next one). */
    fun cancel()

    /** Encodes [texture] as the next frame. */
    fun queueTexture(texture: GlTexture)

    /**
     * Does the next step of the remaining work and answers the time (ns, source time) it reached,
     * or -1 when all is written.
     * @throws IllegalStateException when the work can't be done this way.
     */
    fun nextTime(): Long

    /** Writes what is left and closes the output. */
    fun finish()
}
