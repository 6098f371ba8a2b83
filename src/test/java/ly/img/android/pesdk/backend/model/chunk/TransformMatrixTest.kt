/*
 * Checks TransformMatrix: mapping points, rectangles and angles through a chain of post-transforms
 * and back through its inverse, spotting a mirror, solving a matrix from four point pairs, and the
 * object pool. The pool tests expect a recycled matrix to come back reset to identity, a permanent
 * matrix to stay out of the pool even after recycle, and a matrix obtained in a PoolKey to return
 * to the pool when the key is recycled.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformMatrixTest {

    /**
     * Checks that the arrays have equal length, then compares entry by entry with a 1e-3 tolerance
     * and names the index that fails.
     */
    private fun assertPoints(expected: FloatArray, actual: FloatArray) {
        assertEquals(expected.size, actual.size)
        expected.indices.forEach { assertEquals("index $it", expected[it], actual[it], 1e-3f) }
    }

    @Test
    fun mapsPointsAndRectsForwardAndBack() {
        val matrix = TransformMatrix.obtain()
        // Each post call applies after the ones before it, so a point is scaled first, then
        // rotated, then translated.
        matrix.postScale(2f, 3f)
        matrix.postRotate(90f)
        matrix.postTranslate(10f, 20f)

        val point = floatArrayOf(1f, 1f)
        matrix.mapPoints(point)
        // (1,1) -> scale (2,3) -> rotate 90° (x,y)->(-y,x) = (-3,2) -> translate = (7,22)
        assertPoints(floatArrayOf(7f, 22f), point)

        // The inverse is a separate pooled matrix and is recycled on its own at the end.
        val inverse = matrix.obtainInverted()
        inverse.mapPoints(point)
        assertPoints(floatArrayOf(1f, 1f), point)

        val rect = RectF(0f, 0f, 4f, 2f)
        matrix.mapRect(rect)
        // The corners scale to (0,0)..(8,6). The rotation turns them into x in -6..0 and y in
        // 0..8, and the translation moves that box to 4..10 by 20..28.
        assertEquals(RectF(4f, 20f, 10f, 28f), rect)
        inverse.mapRect(rect)
        // A 90° turn maps an axis-aligned box onto an axis-aligned box, so the inverse returns
        // exactly the starting edges.
        assertPoints(floatArrayOf(0f, 0f, 4f, 2f), floatArrayOf(rect.left, rect.top, rect.right, rect.bottom))

        // a rotation by 90° turns an angle of 0° into 90°; a mirror is seen as flipped
        assertEquals(90f, matrix.mapAngle(0f), 1e-3f)
        assertFalse(matrix.isFlipped)
        // Scale and rotation alone keep the orientation, as the assert above shows. Mirroring x
        // reverses it.
        matrix.postScale(-1f, 1f)
        assertTrue(matrix.isFlipped)

        inverse.recycle()
        matrix.recycle()
    }

    @Test
    fun setFromPointsMapsTheFourCorners() {
        val matrix = TransformMatrix.obtain()
        val source = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
        // The unit square's corners, listed in the same order, go to a 40 x 20 box at (10, 10).
        // The true return means a matrix was found.
        val target = floatArrayOf(10f, 10f, 10f, 30f, 50f, 10f, 50f, 30f)
        assertTrue(matrix.setFromPoints(source, target))
        matrix.mapPoints(source)
        assertPoints(target, source)
        matrix.recycle()
    }

    @Test
    fun poolHandsOutResetInstancesAndKeepsPermanentOnesOut() {
        val first = TransformMatrix.obtain()
        first.postTranslate(5f, 5f)
        first.recycle()
        val again = TransformMatrix.obtain()
        // The translation of 5 set before recycle must not survive into the next obtain.
        assertTrue("a reused matrix starts as identity", again.isIdentity)

        val permanent = TransformMatrix.permanent()
        permanent.recycle()
        // Recycling a permanent matrix must not put it back in the pool.
        assertNotSame(permanent, TransformMatrix.obtain())

        // a pool key recycles what it tracks: the tracked matrix is handed out again
        val key = PoolKey.obtain()
        val tracked = TransformMatrix.obtainIn(key)
        key.recycle()
        val reused = (0 until 3).map { TransformMatrix.obtain() }
        // Three obtains are made, and the tracked matrix must be one of them.
        assertTrue(reused.any { it === tracked })
    }
}
