/*
 * Renders a soft round brush tip in two ways. One is a cached radial-gradient bitmap stamped onto
 * a Canvas at each point. The other is a GL frame-buffer texture handed out through a shader
 * program. Both share one alpha derived from size, spacing and hardness. The GL path needs
 * setupForGl, which builds the texture and renderer once, to run before getGlTexture.
 */
package brush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.opengl.GLES20
import ly.img.android.pesdk.utils.DimenUtils
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.utils.BitmapCache
import ly.img.android.pesdk.utils.RelativeContext
import shaders.BlurGradientVariant
import shaders.DitheredVignetteVariant
import support.IntMath
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import kotlin.math.ceil

class BrushStamp(
    private val brush: Brush,
    private val relativeContext: RelativeContext
) {

    /**
     * Shift from the stamp point to the bitmap's top-left corner, one brush.size in view units on
     * each axis.
     */
    private val offsetX = relativeContext.toViewSize(brush.size.toDouble())
    private val offsetY = relativeContext.toViewSize(brush.size.toDouble())

    private var texture: GlTexture? = null
    private var glRenderer: BlurGradientVariant? = null
    /**
     * Built on the first draw and taken from BitmapCache rather than allocated directly.
     */
    private val bitmap: Bitmap by lazy { createBitmap() }

    /**
     * Calculate the alpha value for the stamp.
     */
    private val alpha = ceil(
        255.0 /
                (
                        (brush.size /
                                (
                                        (IntMath.max(brush.spacing.toDouble(), relativeContext.toRelativeSize(1.0)) * 2.0)
                                        ) *
                                (1.0 - brush.hardness) + 1.0
                        )
                )
    ).toInt()

    /**
     * Declared after alpha so that its initializer sees the computed value; property initializers
     * run top to bottom, so placing this above alpha would read 0. Worked alpha for size 10,
     * spacing term 1 and hardness 0.5: 10 / 2 = 5, times 0.5 = 2.5, plus 1 = 3.5, and ceil(255 /
     * 3.5) = 73; hardness 1 gives 255.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = this@BrushStamp.alpha
    }

    /**
     * Starts true so the first setupForGl builds the GL resources; it is cleared and never set
     * again here, so later calls do nothing.
     */
    private var dirty = true

    private fun createBitmap(): Bitmap {
        // Clamp the radius to a maximum of 2048
        val radius = IntMath.min(
            relativeContext.toViewSize(brush.size.toDouble()).toFloat(),
            2048f
        )

        val diameter = radius * 2

        // Square bitmap one diameter wide, converted to whole pixels by DimenUtils.
        val bitmap = BitmapCache.getInstance().getBitmap(
            DimenUtils.toIntPixels(diameter.toDouble()),
            DimenUtils.toIntPixels(diameter.toDouble()),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            // Opaque white from the centre out to hardness times the radius, then fading to
            // transparent at the edge; hardness 1 gives a hard disc.
            shader = RadialGradient(
                radius,
                radius,
                radius,
                intArrayOf(0xffffffff.toInt(), 0x00ffffff),
                floatArrayOf(brush.hardness.toFloat(), 1f),
                Shader.TileMode.CLAMP
            )
        }

        canvas.drawCircle(radius, radius, radius, paint)
        return bitmap
    }

    private fun drawBrush(textureBuffer: GlFrameBufferTexture, ) {

        // Clamp the radius to a maximum of 4096
        val radius = IntMath.min(
            relativeContext.toViewSize(brush.size.toDouble()).toFloat(),
            4096f
        )

        val  brushShader = DitheredVignetteVariant()
        textureBuffer.setSize(DimenUtils.toFloatPixels(radius), DimenUtils.toFloatPixels(radius))

        // Errors while drawing are printed and swallowed, and finally always unbinds the frame
        // buffer.
        try {
            textureBuffer.bind(true, 0)
            brushShader.begin()
            brushShader.setHardness(brush.hardness.toFloat())
            brushShader.setColor(1f, 1f, 1f, 1f)
            brushShader.end()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            textureBuffer.unbind()
        }
    }




    /**
     * Draw this [BrushStamp] on the given canvas at the given position.
     */
    fun draw(canvas: Canvas?, x: Double, y: Double) {
        canvas?.drawBitmap(
            bitmap,
            (relativeContext.toViewX(x) - offsetX).toFloat(),
            (relativeContext.toViewY(y) - offsetY).toFloat(),
            paint
        )
    }

    fun getGlTexture(): GlProgram {
        // Throws RuntimeException until setupForGl has created the renderer.
        val renderer = glRenderer ?: throw RuntimeException("Call setupForGlIfNeeded()")

        renderer.begin()
        renderer.setTexture(texture)
        // Same alpha as the Canvas paint, scaled from 0..255 to 0..1.
        renderer.setAlpha(alpha.toFloat() / 255f)

        // Size covers the full diameter, twice brush.size, mapped through relativeContext.
        renderer.setSize(relativeContext.toViewSize(brush.size.toDouble() * 2).toFloat())

        return renderer
    }

    fun setupForGl() {
        if (dirty) {
            dirty = false
            val frameBuffer = GlFrameBufferTexture()

            frameBuffer.setTexParameters(
                GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE
            )
            drawBrush(frameBuffer)
            texture = frameBuffer
            glRenderer = BlurGradientVariant()
        }
    }
}
