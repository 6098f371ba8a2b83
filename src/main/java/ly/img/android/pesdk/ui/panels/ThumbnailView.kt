package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import ly.img.android.opengl.programs.GlProgramShapeDraw

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectDefaults
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.BaseTextureView

open class ThumbnailView : BaseTextureView {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both the shape and the program are created on the render thread when the view is set up.
     */
    private val shape: GlRect by SetupInit { GlRect(GlRectDefaults.FULL, true) }
    private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

    override fun shouldRenderFrame() = true

    /**
     * The view is cleared to opaque black first, so it shows black when no texture source is
     * available.
     */
    override fun drawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // The program learns whether the source is an external texture before the shape is bound
        // and the texture is set.
        RoxLoadOperation.previewTexture?.let { texSource ->
            shapeDrawProgram.useExternalTexture(texSource.isExternalTexture())

            shape.enable(shapeDrawProgram)
            shapeDrawProgram.setImageTexture(texSource)
            shape.draw()
            shape.disable()
        }
        // While the view is attached, another redraw is posted to the view's queue, so drawing
        // keeps repeating.
        if (isAttached()) {
            post { postRedraw(this) }
        }
    }

    private fun postRedraw(view: ThumbnailView) = view.requestRender()
}
