package editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LineHandlePairTest {

    /** A frame of 200 x 100 (plus the corner offset of 8 on each side) centred on (300, 300), at density 1. */
    private fun frame() = LineHandlePair().apply {
        setScale(200f / baseWidth, 100f / (baseHeight))
        setPosition(300f, 300f)
    }

    @Test
    fun aTouchFindsTheCornerBracketOrTheLineHandleUnderIt() {
        val frame = frame()
        // The frame spans 216 x 116 around its centre: from (192, 242) to (408, 358).
        val corner = frame.findChildAt(410f, 240f)
        assertTrue(corner is CornerBracket)
        assertEquals(216f, corner!!.x, 0.01f)
        assertEquals(0f, corner.y, 0.01f)

        // The line handles sit on the middle of the left and right edges.
        val left = frame.findChildAt(193f, 300f)
        assertEquals(LineHandlePair.lineColor, left!!.pointerId)
        val right = frame.findChildAt(409f, 300f)
        assertEquals(LineHandlePair.lineColor, right!!.pointerId)
        assertNotEquals(left, right)

        // Farther than the touch slop from every handle, and the edges between the brackets take no touch.
        assertNull(frame.findChildAt(300f, 300f))
        assertNull(frame.findChildAt(300f, 242f))
    }

    @Test
    fun theFrameIsDrawnAroundItsCentre() {
        val bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        frame().draw(Canvas(bitmap))
        // A bracket arm at the top left corner, the top edge line between the brackets, nothing inside.
        assertNotEquals(0, bitmap.getPixel(200, 242))
        assertNotEquals(0, bitmap.getPixel(300, 242))
        assertEquals(0, bitmap.getPixel(300, 300))
        assertEquals(0, bitmap.getPixel(150, 242))
    }
}
