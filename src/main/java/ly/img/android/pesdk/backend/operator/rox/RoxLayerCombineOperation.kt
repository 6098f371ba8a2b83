/*
 * Composites the source image and every layer into a pair of framebuffer textures that take turns
 * as render target. doOperation maps the requested region back through the inverse transformation,
 * fetches that area of the source as a texture and draws it into the current buffer. In crop mode
 * the drawing is scissored, and it can sit over a tiled backdrop. It then draws the layers and an
 * optional watermark with premultiplied-alpha blending, holding the layer list's read lock. Masked
 * layers move currentIndex through advanceBufferTexture, so the texture returned is whichever
 * buffer is current once all layers are drawn.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import ly.img.android.opengl.programs.GlProgramShapeDraw
import render.PooledRect
import render.RenderRequest
import app.license.DrawableIds
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.WatermarkGlLayer
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.layer.base.MaskedGlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings

class RoxLayerCombineOperation() : RoxGlOperation() {
    init {
        // Caching is switched off, so every render request runs doOperation again.
        canCache = false
    }

    /**
     * Index into bufferTexture of the buffer currently drawn into; it cycles 0, 1, 0 as masked
     * layers advance it, and doOperation reads it at the end to pick its result.
     */
    private var currentIndex = 0
    private val estimatedMemoryFactor: Float = 1f

    private val showState by lazy {
        stateHandler.getOrCreate(EditorShowState::class.java)
    }

    private val layerListSettings by lazy {
        stateHandler.getOrCreate(LayerListSettings::class.java)
    }

    private val transformSettings by lazy {
        stateHandler.getOrCreate(TransformSettings::class.java)
    }

    private val hasWatermark by autoLazy {
        layerListSettings.product.hasWatermark()
    }
    private val watermarkLayer by autoLazy {
        WatermarkGlLayer(stateHandler)
    }

    /**
     * Two buffers let one be read as a source while the other is written, with nearest filtering
     * and edge clamping.
     */
    private val bufferTexture by autoLazy {
        MutableList(2) {
            GlFrameBufferTexture().also {
                it.setTextureParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }

    private val shapeDrawProgram by autoLazy {
        GlProgramShapeDraw()
    }

    private val glScissor by autoLazy {
        GlClearScissor()
    }

    private val imageShape by autoLazy {
        GlRect(GlRectDefaults.FULL, false)
    }
    /**
     * Full clip-space quad whose texture coordinates run past 1, so the texture it draws tiles
     * through its GL_REPEAT wrap mode.
     */
    private val stageShape by autoLazy {
        GlRect(floatArrayOf(
                -1.0f, +1.0f,
                -1.0f, -1.0f,
                +1.0f, +1.0f,
                +1.0f, -1.0f
        ), floatArrayOf(
                0f, 0f,
                0f, 6f,
                6f, 0f,
                6f, 6f), true)
    }
    private val transparentIdentityTexture by autoLazy {
        GlImageTexture().apply {
            setTextureParameters(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
            // The non-null assertion throws if the image source yields no bitmap.
            val bitmap = ImageSource.create(DrawableIds.transparentIdentity).bitmap!!
            setBitmap(bitmap)
        }
    }

    /**
     * Layers tied to the crop are skipped when ignoreIfCrop is set, and layers of neither matched
     * type are ignored. Every path returns true.
     */
    private fun drawLayerIfNeeded(layer: LayerCallbacks, pooledRect: PooledRect, ignoreIfCrop: Boolean): Boolean {
        if (layer.isRelativeToCrop && ignoreIfCrop) return true

        when (layer) {
            is GlDrawLayer -> layer.glDrawLayer(pooledRect)
            is MaskedGlLayer -> layer.glDrawLayer(pooledRect, bufferForLayer(layer))
        }

        return true
    }

    /**
     * Example: with currentIndex 0, buffer 0 is detached, index becomes 1, buffer 1 gets buffer 0
     * as its source and is activated, and buffer 0 is returned to the masked layer.
     */
    private fun advanceBufferTexture(): GlFrameBufferTexture {

        val producingAfter = bufferTexture[currentIndex]

        currentIndex = (currentIndex + 1) % bufferTexture.size

        val producing = bufferTexture[currentIndex]

        producingAfter.detach()
        producing.setSource(producingAfter)

        producing.activate()

        return producingAfter
    }

    private fun bufferForLayer(layer: MaskedGlLayer): GlFrameBufferTexture? {
        // A layer that is not drawable gets null, and the buffers stay where they are.
        if (layer.isDrawable()) {
            return advanceBufferTexture()
        }

        return null
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor get() = estimatedMemoryFactor

    /**
     * Executes the Operation.
     *
     * @param requested  the render request
     * @return the Result
     */
    override fun doOperation(requested: RenderRequest): GlTexture {
        val hasTransform = requested.isTransformRequired

        // Crop mode needs a transform to be required and flag 16 to be unset; excluding
        // crop-relative layers needs flag 32 set.
        val cropMode = hasTransform && !showState.hasFlag(16)
        val transformation = transformSettings.transformation
        val useExclude = hasTransform && showState.hasFlag(32)
        val cropMask = hasTransform && !transformSettings.isCropMaskHidden()


        val pooled = PoolKey.pool.create()

        var inputZoneA: MultiRect
        // The inverse matrix lives in pooled and is freed by pooled.release() below.
        val invMatrix = transformation.obtainInverted(pooled)
        val inputZoneB: MultiRect
        // In crop mode zone A is the crop rectangle and zone B is that rectangle mapped through
        // the inverse matrix; otherwise both are the visible rectangle.
        if (cropMode) {
            inputZoneA = transformSettings.obtainCropRect(MultiRect.obtainIn(pooled))
            inputZoneB = MultiRect.obtainIn(pooled, inputZoneA)
                    .transform(invMatrix)
        } else {
            inputZoneA = showState.visibleRect()
            inputZoneB = showState.visibleRect()
        }

        // The requested region is mapped into source space, clipped to zone B and rounded outward,
        // so partly covered pixels are still requested.
        val srcInputRect = MultiRect.obtainIn(pooled, requested.region)
        srcInputRect.transform(invMatrix)
        srcInputRect.intersect(inputZoneB)
        srcInputRect.roundOut()

        PooledRect.obtain(requested).apply {
            set(srcInputRect)
            // The source is fetched before the pooled rect is recycled, since the rect describes
            // the area to fetch.
            val layerSrcTexture = requestSourceAsTexture(this)
            recycle()

            if (cropMode)
                glScissor.setScissor(inputZoneA, requested.region)


            // The current buffer is sized to the request and made the render target for the source
            // image.
            bufferTexture[currentIndex].apply {
                setSize(requested.width, requested.height)
                activate(true)

                // The backdrop is drawn first so the source image lands on top of it.
                if (cropMask) {
                    if (cropMode)
                        glScissor.beginScissor()
                    stageShape.useProgram(shapeDrawProgram)
                    shapeDrawProgram.setTexture(transparentIdentityTexture)
                    stageShape.draw()
                    stageShape.unbind()
                    if (cropMode)
                        glScissor.endScissor()
                }

                if (cropMode)
                    glScissor.beginScissor()
                // Places srcInputRect, mapped by transformation, within the requested region.
                imageShape.drawWithTransform(srcInputRect, transformation, requested.region)

                imageShape.useProgram(shapeDrawProgram)
                shapeDrawProgram.setTexture(layerSrcTexture)
                imageShape.draw()
                imageShape.unbind()

                if (cropMode)
                    glScissor.endScissor()
            }
        }
        pooled.release()


        // Enable blending
        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE with ONE_MINUS_SRC_ALPHA composites premultiplied colours over what is already in
        // the buffer.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        var hasNotFailed = layerListSettings.read<LayerListSettings, Boolean> {
            val layerList = layerListSettings.layerSettingsList
            val layerPooledRect = PooledRect.obtain(requested)
            try {
                var hasNotFailed = true

                layerPooledRect.setTransform(transformation)

                // After a failure the remaining layers are skipped, but the blend function is
                // still reset each pass.
                for (i in 0 until layerList.size) {
                    if (hasNotFailed) {
                        val layerSettings = layerList[i]
                        val layer = layerSettings.layer
                        hasNotFailed = drawLayerIfNeeded(layer, layerPooledRect, useExclude)
                    }
                    // Restored after every layer so a layer that changes the blend function does
                    // not affect the next one.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                }
                if (hasWatermark) {
                    drawLayerIfNeeded(watermarkLayer, layerPooledRect, useExclude)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                }
                layerPooledRect.recycle()

                return@read hasNotFailed
            } catch (e: Exception) {
                layerPooledRect.recycle()
                return@read false
            }
        }

        transformation.release()

        if (!hasNotFailed) flagAsIncomplete()

        // Masked layers may have moved currentIndex, so the result is the buffer current now.
        // Detaching it ends rendering into it.
        val producingAfter = bufferTexture[currentIndex]
        producingAfter.detach()
        return producingAfter
    }
}

/** Runs [block] while holding the read lock of the layer list. */
private inline fun <S : LayerListSettings, R> S.read(block: S.() -> R): R {
    lockRead()
    try {
        return block()
    } finally {
        unlockRead()
    }
}
