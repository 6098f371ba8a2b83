package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet

import ly.img.android.opengl.programs.GlProgramShapeDraw

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.l_2
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.j_2

open class ThumbnailView : j_2 {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both the shape and the program are created lazily through the j_2 delegate.
     */
    private val shapeDelegate = j_2.b_2 { GlRect(l_2.m, true) }
    private val shapeDrawProgramDelegate = j_2.b_2 { GlProgramShapeDraw() }

    private val shape: GlRect
        get() = shapeDelegate.b(this, ThumbnailView::shape) as GlRect
    private val shapeDrawProgram: GlProgramShapeDraw
        get() = shapeDrawProgramDelegate.b(this, ThumbnailView::shapeDrawProgram) as GlProgramShapeDraw

    override fun g() = true

    /**
     * The view is cleared to opaque black first, so it shows black when no texture source is
     * available.
     */
    override fun l() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // The program takes the source's y() value before the shape is bound and the texture is
        // set.
        RoxLoadOperation.l.a()?.let { texSource ->
            shapeDrawProgram.B(texSource.y())

            shape.g(shapeDrawProgram)
            shapeDrawProgram.E(texSource)
            shape.n()
            shape.f()
        }
        // While h() holds, another redraw is posted to the view's queue, so drawing keeps
        // repeating.
        if (h()) {
            post { postRedraw(this) }
        }
    }

    private fun postRedraw(view: ThumbnailView) = view.o()
}
