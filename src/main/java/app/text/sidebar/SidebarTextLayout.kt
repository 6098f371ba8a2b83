/*
 * Lays out the first three words as two labels stacked in a column plus one label beside them. For
 * left orientation, words one and two form the column at x 0 and word three sits to its right. For
 * right orientation, words two and three form the column, and word one sits at x 0 with the column
 * after it. Each label is measured at 1000 and fitted by LayoutMath, and the column is rescaled so
 * its width matches what fitOne gave it.
 */
package app.text.sidebar

import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.TextElement
import app.text.base.TextLayout
import app.text.base.WordList
import app.text.base.LayoutMath
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * gap-ratio = 0.05 (there are a gap between the two big texts)
 * margin-ratio = 0.02 (margin space on the side of the text)
 * side = left, right
 */
class SidebarTextLayout(words: WordList,
                       width: Float,
                       attributes: TextAttributes,
                       private var orientation: Orientation) : TextBlock(words, width, attributes) {

    companion object {
        /**
         * A fraction of size.width: it is taken off the width passed to fitOne and placed between
         * the column and the single label, e.g. 10 for a width of 500.
         */
        @JvmField val marginRatio = 0.02f
        /**
         * Fraction used for vertical gaps: the column budget is 1000 minus 50, and both the gap
         * between the stacked labels and the extra block height are this times singleLabel[1].
         */
        @JvmField val gapRatio = 0.05f
    }

    override fun createLayout(): List<TextElement> {
        // A word list with fewer than three words yields no elements, so the lazy elements getter
        // in TextBlock lays out again on the next access.
        if (words.size < 3) {
            return ArrayList()
        }

        val word = words.take(3)
        val text = when (orientation) {
            SidebarTextLayout.Orientation.left -> {
                arrayOf(word[0], word[1], word[2])
            }
            SidebarTextLayout.Orientation.right -> {
                arrayOf(word[1], word[2], word[0])
            }
        }

        val textLayout = TextLayout(attributes.font)

        val labels = Array(text.size) {
            textLayout.measure(text[it], 1000f)
        }


        // Read below as width and height of the first stacked label, then width and height of the
        // second.
        val declinedLabels = LayoutMath.fitTwo(
                1000f - gapRatio * 1000f,
                labels[0].width,
                labels[0].height,
                labels[1].width,
                labels[1].height)
        val singleLabel = LayoutMath.fitOne(
                size.width - size.width * marginRatio,
                declinedLabels[0],
                1000f,
                labels[2].width,
                labels[2].height)


        // Multiplying all four stacked sizes by this ratio keeps their proportions and makes the
        // first label singleLabel[0] wide; e.g. 475 against 950 halves each entry.
        val finalWidth = singleLabel[0]/ declinedLabels[0]
        for (i in declinedLabels.indices) {
            declinedLabels[i] *= finalWidth
        }


        var right = 0f
        var left = 0f
        when (orientation) {
            SidebarTextLayout.Orientation.left -> {
                right += singleLabel[0]
                right += 0
                right += size.width * marginRatio
            }
            SidebarTextLayout.Orientation.right -> {
                left += singleLabel[2]
                left += 0
                left += size.width * marginRatio
            }
        }

        val labelCanvas = arrayOf(
                MultiRect.obtain().apply {
                    setLeft(left)
                    setTop(0f)
                    setRight(getLeft() + declinedLabels[0])
                    setBottom(getTop() + declinedLabels[1])
                },
                MultiRect.obtain().apply {
                    // the left needs to be the same as in the of the first big label
                    setLeft(left)
                    setTop(declinedLabels[1] + singleLabel[1] * gapRatio)
                    setRight(getLeft() + declinedLabels[2])
                    setBottom(getTop() + declinedLabels[3])
                },
                MultiRect.obtain().apply {
                    setLeft(right)
                    setTop(0f)
                    setRight(getLeft() + singleLabel[2])
                    setBottom(getTop() + singleLabel[3])
                })

        size.height = singleLabel[1] + gapRatio * singleLabel[1]

        // Elements keep the order of text, so text[i] gets the frame labelCanvas[i].
        return ArrayList<TextElement>(labelCanvas.size).apply {
            repeat(labelCanvas.size) {
                add(TextElement(
                        text = text[it],
                        frame = labelCanvas[it],
                        font = attributes.font,
                        autoScale = true))
            }
        }
    }

    enum class Orientation {
        right, left
    }
}
