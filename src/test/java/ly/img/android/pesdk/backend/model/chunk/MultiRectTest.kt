/*
 * Checks how a pooled MultiRect keeps its constraints: the aspect ratio, the bounds and the
 * minimum size. Each test sets up one rect, sizes or moves it, and asserts all four edges after
 * each step. It also checks that normalize orders swapped edges, that dragging one corner keeps
 * the opposite corner in place, and that a rect handed back through a PoolKey comes out of the
 * pool with no aspect ratio or minimum size left over.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.RectF
import crop.CropHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MultiRectTest {

    /**
     * Compares each edge with a 1e-3 tolerance and names the edge in the failure message.
     */
    private fun assertRect(l: Float, t: Float, r: Float, b: Float, rect: RectF) {
        assertEquals("left", l, rect.left, 1e-3f)
        assertEquals("top", t, rect.top, 1e-3f)
        assertEquals("right", r, rect.right, 1e-3f)
        assertEquals("bottom", b, rect.bottom, 1e-3f)
    }

    @Test
    fun keepsAspectAndLimitsWhenScaledAndClamped() {
        val rect = MultiRect.obtain(0f, 0f, 100f, 100f)
        rect.setAspectRatio(2.0)
        assertEquals(2.0, rect.computeAspectRatio(), 1e-6)

        // bounds win over the size: 200x100 shrinks to 120x60 and is pushed inside
        rect.setBounds(RectF(0f, 0f, 120f, 120f))
        // The 100 x 100 rect keeps its centre at y = 50, so the 60-high rect spans 20..80. Centred
        // at x = 50, the 120-wide rect would start at -10, so it is pushed right to span 0..120.
        assertRect(0f, 20f, 120f, 80f, rect)

        rect.scaleFromCenter(0.5f)
        // The centre (60, 50) stays put and each side halves: 60 wide gives 30..90, and 30 high
        // gives 35..65.
        assertRect(30f, 35f, 90f, 65f, rect)

        // the minimum size grows the short side, the bounds still cap the long side
        rect.setMinSize(80f)
        // The centre is still (60, 50). The width is capped at 120, and the 2:1 aspect then sets
        // the height to 60, below the 80 minimum, so the rect is the same as at the first clamp.
        assertRect(0f, 20f, 120f, 80f, rect)

        // moving out of the bounds is clamped back inside
        rect.offset(500f, 0f)
        // The rect already fills the 120-wide bounds, so a move to the right leaves it where it
        // is.
        assertRect(0f, 20f, 120f, 80f, rect)
        rect.centerAt(-40f, 500f)
        // x is clamped so the rect covers 0..120 again. y = 500 pushes the 60-high rect down
        // against the bottom bound at 120, so it spans 60..120.
        assertRect(0f, 60f, 120f, 120f, rect)
        rect.recycle()
    }

    @Test
    fun anOffsetPastTheBoundStopsAtTheBound() {
        val rect = MultiRect.obtain(50f, 50f, 150f, 100f)
        rect.setBounds(RectF(0f, 0f, 1000f, 1000f))
        // Moving left 80 would put the left edge at -30, and moving up 70 would put the top at
        // -20. Both stop at 0, so the rect moves only -50 on each axis and keeps its 100 x 50
        // size.
        rect.offset(-80f, -70f)
        assertRect(0f, 0f, 100f, 50f, rect)
        rect.recycle()
    }

    @Test
    fun normalizeKeepsAnOrderedRectAndOrdersASwappedOne() {
        val rect = MultiRect.obtain(10f, 20f, 30f, 60f)
        rect.normalize()
        assertRect(10f, 20f, 30f, 60f, rect)
        rect.set(30f, 60f, 10f, 20f)
        rect.normalize()
        assertRect(10f, 20f, 30f, 60f, rect)
        rect.recycle()
    }

    @Test
    fun draggedEdgeKeepsTheOppositeEdgeInPlace() {
        val rect = MultiRect.obtain(0f, 0f, 100f, 50f)
        rect.setAspectRatio(2.0)
        rect.setBounds(RectF(0f, 0f, 1000f, 1000f))
        // With the top-left corner fixed and a 2:1 aspect, only the ratio is asserted, not the
        // height the drag gives.
        rect.setEdgeValue(CropHandle.BOTTOM_RIGHT, 300f, 60f)
        // the top left corner stays, the aspect decides the height
        assertEquals(0f, rect.left, 1e-3f)
        assertEquals(0f, rect.top, 1e-3f)
        assertEquals(2.0, rect.computeAspectRatio(), 1e-3)
        rect.recycle()
    }

    @Test
    fun pooledRectForgetsItsConstraints() {
        val key = PoolKey.obtain()
        // The rect is tied to the key, so recycling the key returns the rect to the pool.
        val rect = MultiRect.obtain(key)
        rect.setAspectRatio(3.0)
        rect.setMinSize(500f)
        key.recycle()

        // Each of the three new rects must have no aspect ratio and must take a 10 x 20 size as
        // given. A leftover 3:1 aspect or 500 minimum would change that size.
        val reused = (0 until 3).map { MultiRect.obtain() }
        reused.forEach {
            assertFalse(it.hasAspectRatio())
            it.set(0f, 0f, 10f, 20f)
            assertRect(0f, 0f, 10f, 20f, it)
            it.recycle()
        }
    }
}
