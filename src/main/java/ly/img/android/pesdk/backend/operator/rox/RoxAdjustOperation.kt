/*
 * Applies the color adjustment settings to the source image on the GPU. It fetches the source as a
 * texture for the requested region and returns it untouched while the settings are unmodified;
 * otherwise it draws it through the adjust program into its own frame buffer texture. Blacks,
 * whites, temperature, gamma, shadow and highlight are passed as separate uniforms, while
 * exposure, saturation, contrast and brightness are merged into one color matrix that reuses a
 * single ColorMatrix field.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20.GL_LINEAR
import render.PooledRect
import render.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.programs.GlProgramAdjust
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixFactory

class RoxAdjustOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f
    private val adjustProgram by useEveryTime { GlProgramAdjust() }
    private val frameBufferTexture by useEveryTime {
        GlFrameBufferTexture().apply { setFilter(GL_LINEAR) }
    }

    private val settings by lazy { stateHandler.getOrCreate(ColorAdjustmentSettings::class.java) }
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture? {
        // The pooled rect is only needed to request the source, so it goes back to the pool right
        // after that call.
        val rect = PooledRect.obtain(requested)
        val renderOperation = requestSourceAsTexture(rect)
        rect.recycle()
        // When nothing is modified, the source texture itself is returned and no pass runs.
        if (!settings.isModified()) {
            return renderOperation
        }

        val fb = frameBufferTexture

        // The frame buffer is resized to the source texture before recording, so the output keeps
        // the source size.
        fb.changeSize(renderOperation)
        try {
            fb.startRecord(true, 0)
            val adjust = adjustProgram
            adjust.useProgram()
            adjust.setUniformImage(renderOperation)
            adjust.setUniformBlacks(settings.blacks)
            adjust.setUniformWhites(settings.whites)
            adjust.setUniformTemperature(settings.temperature)
            adjust.setUniformGamma(settings.gamma)
            adjust.setUniformShadow(settings.shadow)
            adjust.setUniformHighlight(settings.highlight)

            adjust.setUniformColorMatrix(buildColorMatrix(settings, colorMatrix))

            adjust.blitToViewPort()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // In finally, so recording ends even when a uniform or the draw throws.
            fb.stopRecord()
        }

        return frameBufferTexture
    }

    /**
     * Builds the matrix in the passed instance and returns that same object, overwriting its
     * previous contents. Because postConcat applies each new matrix after the ones already there,
     * the effective order is exposure, saturation, contrast, brightness; matrix products do not
     * commute, so reordering these calls changes the result.
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        // Back to identity so the previous frame's matrix is not concatenated again.
        colorMatrix.reset()

        val exposure = settings.exposure
        val contrast = settings.contrast
        val saturation = settings.saturation
        val brightness = settings.brightness

        colorMatrix.postConcat(ColorMatrixFactory.exposure(exposure))
        colorMatrix.postConcat(ColorMatrixFactory.saturation(saturation))
        colorMatrix.postConcat(ColorMatrixFactory.contrast(contrast))
        colorMatrix.postConcat(ColorMatrixFactory.brightness(brightness))

        return colorMatrix
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
