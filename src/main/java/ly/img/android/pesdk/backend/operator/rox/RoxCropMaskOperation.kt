/*
 * Draws the crop mask overlay over the source image. The source texture is returned unchanged when
 * the effective aspect has the mask disabled, when the crop mask is hidden, or when rendering
 * outside preview mode for an aspect that does not export with the mask. Otherwise the crop rect
 * is taken in the request's transformation to get the center and radius. The crop mask program
 * then draws into a frame buffer texture, with the vertex region mapping the requested region onto
 * the image rect from the show state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import kotlin.math.min
import ly.img.android.opengl.programs.GlProgramCropMask
import render.PooledRect
import render.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings

/**
 * Render the the overlay mask of the crop view.
 */
class RoxCropMaskOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f
    private val cropMaskProgram by useEveryTime { GlProgramCropMask() }

    // Editor
    private val transformSettings by lazy { stateHandler.getOrCreate(TransformSettings::class.java) }
    private val showState by lazy { stateHandler.getOrCreate(EditorShowState::class.java) }

    private val frameBufferTexture by useEveryTime {
        GlFrameBufferTexture().apply { setFilterAndWrapping(GL_LINEAR, GL_CLAMP_TO_EDGE) }
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {

        val rect = PooledRect.obtain(requested)
        val renderOperation = requestSourceAsTexture(rect)
        rect.recycle()
        val aspectConfig = transformSettings.effectiveAspect

        // In preview the mask is drawn whenever it is enabled and not hidden; outside preview the
        // aspect must also allow export with the crop mask.
        if (!aspectConfig.isMaskEnabled() || (!aspectConfig.shouldExportWithCropMask() && !requested.isPreviewMode()) ||
            transformSettings.isCropMaskHidden()
        ) {
            return renderOperation
        }

        // Taken in the request's transformation so that center and radius share the coordinate
        // space of the drawn region.
        val requestedTransformedCropRect = transformSettings.getCropRectInTransformation(requested.getTransformation())

        // Pooled copy of the image rect; it is released with recycle2 after drawing.
        val imageRect = MultiRect.obtain(showState.imageRectF)

        val centerX = requestedTransformedCropRect.centerX()
        val centerY = requestedTransformedCropRect.centerY()

        // Half the shorter crop side minus half a pixel, e.g. a 400x300 crop gives 149.5.
        val radius = min(requestedTransformedCropRect.height, requestedTransformedCropRect.width) / 2f - 0.5f
        val amount = 1f

        val fb = frameBufferTexture

        fb.changeSize(renderOperation)
        try {
            fb.startRecord(true, 0)

            // The program receives the source texture's type before it is bound with useProgram.
            cropMaskProgram.setTextureSourceType(renderOperation.sourceType())

            // The frame buffer is cleared again before the mask is drawn into it
            try {
                frameBufferTexture.startRecord(true, 0)
                val cropMaskProgram = cropMaskProgram
                cropMaskProgram.useProgram()

                cropMaskProgram.setVertexRegion(
                    requested.getRegion(), imageRect, frameBufferTexture.width,
                    frameBufferTexture.height
                )
                cropMaskProgram.setUniformMaskColor(transformSettings.cropMaskColor)
                // These are the frame buffer's dimensions, which match the source after
                // changeSize.
                cropMaskProgram.setUniformTextureSize(
                    frameBufferTexture.width.toFloat(),
                    frameBufferTexture.height.toFloat()
                )

                cropMaskProgram.setUniformRadius(radius)
                cropMaskProgram.setUniformAmount(amount)
                cropMaskProgram.setUniformCenter(centerX, centerY)
                cropMaskProgram.setUniformImage(renderOperation)

                cropMaskProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The inner recording is stopped first, then the outer one in the enclosing
                // finally.
                frameBufferTexture.stopRecord()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fb.stopRecord()
        }
        // Reached even when drawing fails, because both try blocks catch and print their
        // exceptions.
        imageRect.recycle2()

        return frameBufferTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
