/*
 * Checks that EditorRootView lets taps reach its children only while no export is running:
 * ProgressState.startExport blocks them and finishExport lets them through again. The view reaches
 * the test's StateHandler through a context that implements StateHandlerProvider. The main looper
 * is drained after each step so that posted work, such as the click a View posts on ACTION_UP, has
 * run before the click count is checked.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorRootViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val handler = StateHandler(app)
    /**
     * Wraps the application so that code looking for a StateHandlerProvider on this context gets
     * this test's handler.
     */
    private val context = object : ContextWrapper(app), StateHandlerProvider {
        override fun getStateHandler() = handler
    }

    /**
     * A down and an up at (10,10), inside the 100×100 button.
     */
    private fun tap(root: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, 10f, 10f, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun childrenGetTouchesUntilAnExportStartsAndAgainWhenItEnds() {
        val root = EditorRootView(context, null)
        var clicks = 0
        val button = View(context).apply { setOnClickListener { clicks++ } }
        root.addView(button, 100, 100)
        // Attaching the root to an activity window gives it a layout; without one the button has
        // no size to be hit.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(root)
        shadowOf(Looper.getMainLooper()).idle()

        tap(root)
        assertEquals(1, clicks)

        val progress = handler.getStateModel(ProgressState::class.java)
        progress.startExport()
        // Drains the looper so that any state change delivered by posting reaches the root before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle()
        tap(root)
        assertEquals(1, clicks)

        progress.finishExport()
        shadowOf(Looper.getMainLooper()).idle()
        tap(root)
        assertEquals(2, clicks)
    }
}
