/*
 * Draws a watermark image over the rendered source texture, placing it at an inset corner or at
 * the centre of the crop rectangle. doOperation fetches the source texture and checks whether the
 * crop size has moved by at least minMoveDistance. If it has, doOperation starts
 * WatermarkRenderer, which loads a bitmap sized to the crop and uploads it into watermarkTexture.
 * Until that upload finishes, the operation flags itself incomplete; afterwards it draws the
 * watermark into a frame buffer. The render call and the renderer share bitmapReady,
 * renderPending, lastWidth, lastHeight and sourceSize.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import crop.CropHandle
import ly.img.android.pesdk.utils.DimenUtils
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import ly.img.android.opengl.programs.GlProgramShapeDraw
import render.PooledRect
import render.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.egl.GlThread
import kotlin.math.abs
import kotlin.math.min

/**
 * This operation renders a watermark over the image
 *
 */
open class RoxWatermarkOperation : RoxGlOperation() {
    private val watermarkSettings: WatermarkSettings by lazy {
        stateHandler.getState(WatermarkSettings::class.java)
    }

    private val transformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }

    private val shapeDrawProgram by SetupInit { GlProgramShapeDraw() }
    private val watermarkTexture by SetupInit { GlImageTexture.LINEAR() }
    private val watermarkRect by SetupInit { GlRect() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    /**
     * Only the renderer sets this to true, and only after an upload; glSetup and reset clear it.
     */
    private var bitmapReady = false
    /**
     * Blocks a second load while one is running; run clears it at its end, even when getBitmap
     * returned null, so the next size change retries.
     */
    private var renderPending = false
    /**
     * Cached watermark image size, filled on the first run; it gives the aspect ratio for both the
     * renderer and computeWatermarkRect.
     */
    private var sourceSize: ImageSize? = null
    private var forceRender = false
    /**
     * A value of -1 means no load has been recorded yet, so hasSizeChanged returns true.
     */
    private var lastWidth = -1f
    private var lastHeight = -1f
    private val rendererThread = WatermarkRenderer()

    private val estimatedMemoryFactor = 1.5f

    /**
     * Example: last width 1000, new width 1100 gives a difference of 100, which is below 128, so
     * no reload happens unless the height moved further.
     */
    private fun hasSizeChanged(rect: MultiRect): Boolean {
        return (lastWidth == -1f || lastHeight == -1f ||
                abs(rect.width - lastWidth) >= minMoveDistance ||
                abs(rect.height - lastHeight) >= minMoveDistance)
    }

    /**
     * Gap and maximum size are fractions of the shortest crop edge. Example: a 2000x1000 crop with
     * inset 0.05 and size 0.2 gives gap 50 and maxSize 200. In the TOP_RIGHT case the edge lands
     * at (right - 50, top + 50).
     */
    private fun computeWatermarkRect(rect: MultiRect): MultiRect {
        val shortestEdge = min(rect.width, rect.height)
        val gap = shortestEdge * watermarkSettings.getInset()
        val maxSize = watermarkSettings.getSize().toDouble() * shortestEdge

        val watermarkRect = MultiRect.generateCenteredRect(
                sourceSize?.width?.toDouble() ?: watermarkTexture.width.toDouble(),
                sourceSize?.height?.toDouble() ?: watermarkTexture.height.toDouble(),
                maxSize, maxSize)

        var referenceHandle: CropHandle? = null
        var referenceX: Float
        var referenceY: Float
        when (watermarkSettings.alignment) {
            WatermarkSettings.Alignment.TOP_RIGHT -> {
                referenceHandle = CropHandle.TOP_RIGHT
                referenceX = rect.right - gap
                referenceY = rect.top + gap
            }
            WatermarkSettings.Alignment.TOP_LEFT -> {
                referenceHandle = CropHandle.TOP_LEFT
                referenceX = rect.left + gap
                referenceY = rect.top + gap
            }
            // CENTER leaves referenceHandle null and passes the crop centre as the reference
            // point.
            WatermarkSettings.Alignment.CENTER -> {
                referenceX = rect.centerX()
                referenceY = rect.centerY()
            }
            WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                referenceHandle = CropHandle.BOTTOM_RIGHT
                referenceX = rect.right - gap
                referenceY = rect.bottom - gap
            }
            WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                referenceHandle = CropHandle.BOTTOM_LEFT
                referenceX = rect.left + gap
                referenceY = rect.bottom - gap
            }
        }
        watermarkRect.setEdgeAt(referenceHandle, referenceX, referenceY)

        return watermarkRect
    }

    /**
     * Resetting lastWidth and lastHeight to -1 makes the next doOperation start a fresh load.
     */
    override fun glSetup(): Boolean {
        bitmapReady = false
        renderPending = false
        lastWidth = -1f
        lastHeight = -1f
        sourceSize = null

        return true
    }

    override val estimatedMemoryConsumptionFactor get() = estimatedMemoryFactor


    /**
     * If the crop rect has changed, so we will request a new image.
     * If no new Image is ready, the operation flags it self as incomplete.
     *
     * If a new image is ready, we adjust the watermark rect and draw the watermark.
     *
     */
    override fun doOperation(requested: RenderRequest): GlTexture {
        // Collects the temporary rects made below; they are released at the end of the method.
        val rpb = PoolKey.obtain()
        val pooledRect = PooledRect.obtain(requested)
        var current = requestSourceAsTexture(pooledRect)
        pooledRect.recycle()

        if (watermarkSettings.image != null) {

            val cropRectInTransformation = transformSettings.getCropRectInTransformation(requested.transformation)
            rpb.recyclables.add(cropRectInTransformation)
            rpb.track(cropRectInTransformation)

            val width = cropRectInTransformation.width
            val height = cropRectInTransformation.height

            // Check if the crop rect size has changed and start the thread if needed.
            if (!renderPending && (forceRender || hasSizeChanged(cropRectInTransformation))) {
                // Set before the load starts, so frames arriving during an asynchronous load do
                // not queue another one.
                renderPending = true
                forceRender = false

                lastWidth = width
                lastHeight = height

                // Preview posts the load to the looping thread. Other requests run it on the
                // current thread, so the bitmap can be ready within this same call.
                if (requested.isPreviewMode) rendererThread.post() else rendererThread.run()
            }

            if (!bitmapReady) {
                // The renderer calls flagAsDirty after its upload, which brings a later pass back
                // here with bitmapReady true.
                flagAsIncomplete()
            } else {
                val region = requested.region
                val watermarkRect = computeWatermarkRect(cropRectInTransformation)
                rpb.recyclables.add(watermarkRect)
                rpb.track(watermarkRect)
                // If watermark is out of view do nothing.
                if (RectF.intersects(region, watermarkRect)) {
                    this.watermarkRect.setShape(watermarkRect, region = region)
                    frameBufferTexture.changeSize(current)
                    try {
                        frameBufferTexture.startRecord(false, 0)
                        this.watermarkRect.enable(shapeDrawProgram)
                        shapeDrawProgram.setUniformImage(watermarkTexture)
                        this.watermarkRect.draw()
                        this.watermarkRect.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // stopRecord runs even if drawing threw, so recording is always closed.
                        frameBufferTexture.stopRecord()
                    }
                    current = frameBufferTexture
                }
            }
        }
        rpb.recycle()
        return current
    }

    /**
     * Will run the watermark loading in a separate thread.
     * The thread loads an Bitmap with the size of the drawn watermark and upload the Bitmap to the
     * watermark texture.
     *
     */
    inner class WatermarkRenderer : ThreadUtils.LoopingTask("WatermarkRenderer" + System.identityHashCode(this@RoxWatermarkOperation)) {
        /**
         * Example: lastWidth 2000 and lastHeight 1000 with size 0.2 give 200. An aspect ratio of 2
         * yields 200x100; an aspect ratio of 0.5 yields 100x200.
         */
        override fun run() {
            val imageSource = watermarkSettings.image ?: return
            val aspectRatio = sourceSize?.aspectRatio ?: imageSource.size.also {
                sourceSize = it
            }.aspectRatio
            var desiredWidth = watermarkSettings.getSize() * min(lastWidth, lastHeight)
            var desiredHeight = desiredWidth

            if (aspectRatio > 1) {
                desiredHeight /= aspectRatio
            } else {
                desiredWidth *= aspectRatio
            }
            imageSource.getBitmap(DimenUtils.toPixelSize(desiredWidth),
                    DimenUtils.toPixelSize(desiredHeight), true)?.run {
                // On the GL thread the bitmap is uploaded directly; from any other thread it is
                // posted for upload.
                if (Thread.currentThread() is GlThread) {
                    watermarkTexture.setBitmap(this)
                } else {
                    watermarkTexture.postBitmap(this)
                }
                bitmapReady = true
                flagAsDirty()
            }
            renderPending = false
        }
    }

    /**
     * Forces a reload on the next pass whatever the crop size is.
     */
    fun invalidate() {
        forceRender = true
        flagAsDirty()
    }

    /**
     * Also drops the cached image size, so the aspect ratio is read again and the output stays
     * incomplete until the new bitmap arrives.
     */
    fun reset() {
        sourceSize = null
        bitmapReady = false
        invalidate()
    }

    /**
     * Only redraws, reusing the current bitmap.
     */
    fun refresh() {
        flagAsDirty()
    }

    companion object {
        /**
         * Mutable and shared by all instances; the threshold is compared against crop-rect width
         * and height.
         */
        @JvmField
        var minMoveDistance = 128L
    }
}
