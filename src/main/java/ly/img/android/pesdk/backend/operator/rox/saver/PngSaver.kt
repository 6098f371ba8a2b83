/*
 * Writes the current crop area as one PNG in a single successful chunk. startExport fixes the
 * output size and opens the stream for the save state's output uri. processChunk asks for the crop
 * rect as a texture and draws it through the PNG preparation program into a frame buffer of that
 * size. It then reads the pixels back into a Bitmap and compresses it into the stream. Until the
 * source texture is ready, processChunk returns INIT_PHASE so the base loop retries, and both GL
 * objects are created again on each new context.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import support.IntMath
import ly.img.android.pesdk.utils.DimenUtils
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import audio.UriStreams
import java.io.OutputStream

/**
 * Saver that writes the cropped image as a PNG to the output uri of the [EditorSaveState].
 */
class PngSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    /**
     * Lazy, so each setting is fetched from the state handler on first use rather than during
     * construction.
     */
    private val showState by lazy { stateHandler.getOrCreate(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getOrCreate(TransformSettings::class.java) }
    private val saveState by lazy { stateHandler.getOrCreate(EditorSaveState::class.java) }


    private val prepareTexture by SetupInit(
        true
    ) {
        GlFrameBufferTexture().also {
            // Nearest filtering copies texels without interpolating between them.
            it.setFilterMode(GLES20.GL_NEAREST)
        }
    }
    private val colorShiftGlProgram by SetupInit(true) { GlProgramPreparePNGData() }

    /**
     * Stays null when the save state has no output uri; in that case the image is drawn but
     * nothing is written.
     */
    private var outputStream: OutputStream? = null

    /**
     * Set in startExport; used both as the frame buffer size and as the bitmap size.
     */
    private var targetWidth = 0
    private var targetHeight = 0

    override fun finishingExport() {
        // DONE is returned only after the use block, which has already closed the stream, so this
        // just drops the reference.
        outputStream = null
    }

    override fun processChunk(step: Int): Phase {


        val transformSettings = this.transformSettings
        val requestedArea = transformSettings.obtainCropRect(MultiRect.obtain())
        val texture = requestTile(requestedArea)
        requestedArea.recycle()
        // A null tile means the source is not ready yet; the base loop asks again without
        // advancing the step.
        if (texture == null) {
            return Phase.INIT_PHASE
        }
        updatePreviewTexture(texture)
        prepareTexture.setSize(targetWidth, targetHeight)


        try {
            prepareTexture.bind(true, 0)

            // Draw the tile through the PNG preparation program into the frame buffer
            colorShiftGlProgram.begin()
            colorShiftGlProgram.setInputTexture(texture)
            colorShiftGlProgram.end()
        } catch (e: Exception) {
            e.printStackTrace()
            outputStream?.close()
            throw e
        } finally {
            // Runs on both success and failure, so the frame buffer is never left bound.
            prepareTexture.unbind()
        }

        // use closes the stream once compression finishes or fails.
        outputStream?.use {
            val pixels = prepareTexture.readPixels().array()
            // The pixel array must hold at least targetWidth times targetHeight values.
            val bitmap = Bitmap.createBitmap(pixels, targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            bitmap.recycle()
        }
        return Phase.DONE
    }

    override fun startExport() {

        // Fits the crop size inside limits that IntMath.clampToMaxSize derives from the maximum GL
        // texture size.
        val sourceViewport = showState.cropRect()
        val viewport = sourceViewport.let {
            MultiRect.obtainFitInside(
                it.width.toDouble(),
                it.height.toDouble(),
                IntMath.clampToMaxSize(it.width.toDouble(), GlTexture.getMaxSize()),
                IntMath.clampToMaxSize(it.height.toDouble(), GlTexture.getMaxSize())
            )
        }

        // An explicit effective aspect size takes precedence over the size derived from the
        // viewport.
        if (transformSettings.effectiveAspect.hasSize()) {
            targetWidth = transformSettings.effectiveAspect.width
            targetHeight = transformSettings.effectiveAspect.height
        } else {
            targetWidth = DimenUtils.roundToInt(viewport.width.toDouble())
            targetHeight = DimenUtils.roundToInt(viewport.height.toDouble())
        }
        // Both rects go back to their pool once their sizes have been read.
        viewport.recycle()
        sourceViewport.recycle()


        saveState.outputUri?.let {
            outputStream = UriStreams.openOutputStream(it)
        }
    }

    /**
     * This saver needs no per-slice timing hooks.
     */
    override fun interruptChunkBench() {}
    override fun startChunkBench() {}
}
