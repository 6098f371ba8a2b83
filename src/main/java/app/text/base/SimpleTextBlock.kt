/*
 * Lays all words out as one auto-scaled line: the joined text is measured, scaled to the text
 * frame's width, and the block height becomes that scaled height plus top and bottom padding.
 */
package app.text.base

import ly.img.android.pesdk.backend.model.chunk.MultiRect

open class SimpleTextBlock(
        words: WordList,
        width: Float,
        attributes: TextAttributes) : TextBlock(
        words,
        width,
        attributes
) {
    companion object {
    }

    protected var padding: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)
        private set

    override fun createLayout(): List<TextElement> {
        // The words of the line in one text; no words give no elements.
        val text = words.joinToString(" ")

        if (text.isEmpty()) {
            return ArrayList()
        }

        val labelRect = TextLayout(attributes.font).measure(text, 1000f)

        // The factor is frame width over measured width, e.g. a text measured 2000 wide in a 500
        // wide frame gives 0.25.
        labelRect.scale(createTextFrame().width() / labelRect.width)
        size.height = labelRect.height + padding.getTop() + padding.getBottom()

        val canvas = MultiRect.obtain(createTextFrame())
        canvas.height = size.height
        canvas.offset(0f, padding.getTop())

        return listOf(TextElement(text, canvas, attributes.font, autoScale = true))
    }
}
