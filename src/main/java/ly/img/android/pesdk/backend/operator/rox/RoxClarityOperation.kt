/*
 * Adds clarity to the source image by drawing it through the clarity program into a frame buffer
 * texture. A clarity of exactly zero returns the source texture unchanged. Otherwise the program
 * gets the source, a one-pixel texel size, the clarity intensity and a color matrix that
 * desaturates and raises contrast in proportion to clarity. Recording is always stopped in finally
 * and errors are only printed.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20.GL_LINEAR
import render.PooledRect
import render.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.programs.GlProgramClarity
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixFactory

/**
 * Applies a combination of desaturating and increasing contrast to the source texture.
 */
class RoxClarityOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f
    private val clarityProgram by useEveryTime { GlProgramClarity() }
    private val frameBufferTexture by useEveryTime { GlFrameBufferTexture().apply { setFilter(GL_LINEAR) } }
    private val settings by lazy { stateHandler.getOrCreate(ColorAdjustmentSettings::class.java) }
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val rect = PooledRect.obtain(requested)
        val renderOperation = requestSourceAsTexture(rect)
        rect.recycle()
        // Exact float comparison: any nonzero value, however small or negative, runs the pass.
        if (settings.clarity == 0f) {
            return renderOperation
        }

        val fb = frameBufferTexture

        fb.changeSize(renderOperation)
        try {
            fb.startRecord(true, 0)

            val clarity = settings.clarity
            val program = clarityProgram
            program.useProgram()

            program.setUniformImage(renderOperation)
            // One pixel in texture coordinates of the requested size, e.g. a 1000x500 request
            // gives 0.001 and 0.002.
            program.setUniformTexelSize(1f / requested.width, 1f / requested.height)
            program.setUniformIntensity(clarity)

            val cm = colorMatrix
            // Cleared to identity so the previous frame's factors are not applied twice.
            cm.reset()
            // With clarity 0.5 this is saturation -0.15 and contrast 0.05; a negative clarity
            // flips both signs, raising saturation and lowering contrast.
            cm.postConcat(ColorMatrixFactory.saturation(-0.3f * clarity))
            cm.postConcat(ColorMatrixFactory.contrast(0.1f * clarity))
            program.setUniformColorMatrix(cm)

            program.blitToViewPort()
        } catch (e: Exception) {
            // The exception is swallowed, so the frame buffer is returned even after a failed
            // draw.
            e.printStackTrace()
        } finally {
            fb.stopRecord()
        }

        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
