/*
 * Feeds TouchGesture a two-finger sequence of synthetic MotionEvents and checks the TransformDiff
 * of the final move. The diff holds the translation of the finger centre and the rotation and
 * scaling of the vector between the fingers. The translation is mapped through the matrix passed
 * to obtain. Pointers get ids 0, 1, … in the order their coordinates are given.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TouchGestureTest {

    /**
     * points holds one x,y pair per pointer; an odd trailing value is ignored.
     */
    private fun event(action: Int, vararg points: Float): MotionEvent {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        // Down time and event time are 0; meta state, buttons, device, edge flags, source and
        // flags are 0, and both precisions are 1.
        return MotionEvent.obtain(0L, 0L, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /** Two fingers at (100,100) and (200,100), then moved; returns the diff of the move. */
    private fun twoFingerMove(matrix: Matrix, vararg moved: Float): TouchGesture.TransformDiff {
        TouchGesture.obtain(event(MotionEvent.ACTION_DOWN, 100f, 100f), matrix).recycle()
        // POINTER_DOWN with pointer index 1 shifted into the action bits: the second finger joins
        // while the first stays at (100,100).
        TouchGesture.obtain(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 100f), matrix).recycle()
        val gesture = TouchGesture.obtain(event(MotionEvent.ACTION_MOVE, *moved), matrix)
        // The diff is read before the gesture is recycled, and the caller recycles the diff
        // separately.
        val diff = gesture.history
        gesture.recycle()
        return diff
    }

    @Test
    fun twoFingerMoveGivesTranslateRotateAndScale() {
        // centre (150,100) -> (160,120), finger vector turned by 90 degrees and twice as long
        val diff = twoFingerMove(Matrix(), 160f, 20f, 160f, 220f)
        // The centre moves from (150,100) to (160,120), giving 10 and 20. The finger vector goes
        // from (100,0) to (0,200), turning by 90° and doubling to 200, so the scale is 2 and the
        // distance grows by 100.
        assertEquals(10f, diff.xDiff, 1e-3f)
        assertEquals(20f, diff.yDiff, 1e-3f)
        assertEquals(90f, diff.angleDiff, 1e-3f)
        assertEquals(2f, diff.scale, 1e-3f)
        assertEquals(100f, diff.distanceDiff, 1e-3f)
        assertEquals(160f, diff.currentX, 1e-3f)
        assertEquals(100f, diff.startY, 1e-3f)
        diff.recycle()
    }

    @Test
    fun translationIsMappedThroughTheGestureMatrix() {
        // a view scaled by 0.5: the same finger movement is half as far in the mapped space
        val matrix = Matrix().apply { setScale(0.5f, 0.5f) }
        val diff = twoFingerMove(matrix, 110f, 120f, 210f, 120f)
        // Both fingers move by (10,20), which the 0.5 scale turns into (5,10). The unchanged
        // (100,0) vector gives no rotation and a scale of 1.
        assertEquals(5f, diff.xDiff, 1e-3f)
        assertEquals(10f, diff.yDiff, 1e-3f)
        assertEquals(0f, diff.angleDiff, 1e-3f)
        assertEquals(1f, diff.scale, 1e-3f)
        diff.recycle()
    }
}
