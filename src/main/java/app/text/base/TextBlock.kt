/*
 * Base for a block of words laid out at a fixed width: subclasses turn the words into positioned
 * TextElements in createLayout and set size.height there, while this class builds the element list
 * on first read or through relayout/prepare. Drawing runs through drawBackground, drawContent and
 * drawOverlay; the outer two call hooks that do nothing here, and drawContent paints each element
 * with its own TextPaint and the frame from getElementFrame.
 */
package app.text.base

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.model.chunk.MultiRect

abstract class TextBlock(val words: WordList,
                         private val width: Float,
                         attributes: TextAttributes) {

    companion object {
    }

    var attributes: TextAttributes = attributes
        private set

    var scale: Float = 0.0f
    /**
     * Width is fixed by the constructor; height stays 0 until a layout writes it, as
     * SimpleTextBlock and SidebarTextLayout do.
     */
    var size = TextSize(width, 0f)
        private set
    protected var elements = emptyList<TextElement>()
        get() {
            // laid out lazily on first access
            if (field.isEmpty()) {
                // An empty layout is not kept as finished, so the next read calls createLayout
                // again.
                field = createLayout()
            }
            return field
        }
        private set

    open fun onDrawBackground(canvas: Canvas) {
    }

    protected abstract fun createLayout(): List<TextElement>

    protected open fun createFrame(): MultiRect {
        return MultiRect.obtain(0f, 0f, size.width, size.height)
    }

    protected open fun createTextFrame(): MultiRect {
        return MultiRect.obtain(createFrame())
    }

    fun relayout() {
        elements = createLayout()
    }

    open fun drawElements(canvas: Canvas) {
        for (element in elements) {
            // Saving and restoring around each element keeps canvas changes made while drawing one
            // element from reaching the next.
            canvas.save()
            val text = element.text
            val layout = TextLayout(element.font)
            val paint = TextPaint().apply {
                typeface = layout.getTypeface()
                isAntiAlias = true
                isFilterBitmap = true
                textAlign = Paint.Align.LEFT
                textAlign = attributes.align
                textSize = 1000f
                color = attributes.color
            }

            TextDrawer.draw(
                    canvas = canvas,
                    text = text,
                    paint = paint,
                    frame = getElementFrame(element, 1000f),
                    autoFill = element.autoScale)

            canvas.restore()
        }
    }

    open fun getElementFrame(element: TextElement, fontSize: Float): MultiRect {
        return MultiRect.obtain(element.frame)
    }

    open fun onDrawForeground(canvas: Canvas) {
    }

    /** Lays the block out, which gives it its height. */
    fun prepare() {
        relayout()
    }

    fun size(): TextSize = size

    fun style(): TextAttributes = attributes

    /** The vertical skew the renderer gives the line (none). */
    open fun skewY(): Float = 0f

    fun drawBackground(canvas: Canvas) = onDrawBackground(canvas)

    fun drawContent(canvas: Canvas) = drawElements(canvas)

    fun drawOverlay(canvas: Canvas) = onDrawForeground(canvas)
}
