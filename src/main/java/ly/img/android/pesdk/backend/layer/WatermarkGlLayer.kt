/*
 * Draws a fixed bitmap in the bottom right of the crop, recomputing its size from the current crop
 * on each draw. The texture is decoded from a drawable resource once, when it is first set up. The
 * layer ignores motion events and returns false from doRespondOnClick.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import jp.forkiz.app.R
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchGesture
import render.RenderRequest
import kotlin.math.min

/**
 * The product's watermark, which RoxLayerCombineOperation draws over the layers when the licence
 * is not white label: the image `imgly_product_watermark` in the bottom right corner of the crop,
 * a third of the crop's shorter side wide. It takes no touches.
 */
class WatermarkGlLayer(stateHandler: StateHandler) : GlDrawLayer(stateHandler) {

    private val transformSettings by lazy { stateHandler.getOrCreate(TransformSettings::class.java) }

    private val shape by SetupInit { GlRect() }
    private val program by SetupInit { GlProgramShapeDraw() }
    private val texture by SetupInit {
        GlImageTexture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            // If the resource gives no bitmap, the texture stays empty.
            ImageSource.create(R.drawable.imgly_product_watermark).getBitmap()?.let { setBitmap(it) }
        }
    }

    override fun glSetup() = true

    override fun onDrawLayer(requested: RenderRequest) {
        val crop = transformSettings.getCropRectInTransformation(requested.transformation)
        // The width is a third of the crop's shorter side. For a 1200x900 crop and a 600x200
        // bitmap, width is 300, height is 100 and inset is 30, so the rect runs from (right-330,
        // bottom-130) to (right-30, bottom-30).
        val width = min(crop.width, crop.height) / 3f
        // coerceAtLeast(1) avoids dividing by zero when the texture has no bitmap.
        val height = width * texture.height / texture.width.coerceAtLeast(1)
        val inset = width / 10f
        val rect = MultiRect.obtain(crop.right - inset - width, crop.bottom - inset - height, crop.right - inset, crop.bottom - inset)
        shape.setShape(rect, null, requested.region)
        shape.enable(program)
        program.setTexture(texture)
        shape.draw()
        shape.disable()
        // Both rects are pooled and are given back once the draw is done.
        rect.recycle()
        crop.recycle()
    }

    override fun onMotionEvent(event: TouchGesture) {}

    override fun doRespondOnClick(event: TouchGesture) = false

    override fun isRelativeToCrop() = false

    override fun setImageRect(rect: Rect) {}
}
