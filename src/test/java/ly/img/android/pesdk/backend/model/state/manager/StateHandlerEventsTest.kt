/*
 * Checks how StateHandler delivers state events across threads and how HistoryState undoes and
 * redoes. A Recorder stores each event name with the thread it arrived on. A change made on a
 * worker thread is expected to reach the history only after the main looper runs. An event fired
 * before the history existed is still expected to reach it, and undo and redo must restore each
 * value and fire STATE_REVERTED.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.net.Uri
import android.os.Looper
import app.license.ProductType
import events.StateChangeListener
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StateHandlerEventsTest {
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)

    /**
     * Keeps each event in the order it arrived, together with the thread it was delivered on.
     */
    private class Recorder : StateChangeListener {
        val events = ArrayList<Pair<String, Thread>>()
        override fun onStateChangeEvent(event: String) {
            events.add(event to Thread.currentThread())
        }
    }

    @Test
    fun mainThreadHandlerGetsChangeFiredOnAnotherThread() {
        val history = handler.getStateModel(HistoryState::class.java)
        val adjustments = handler.getStateModel(ColorAdjustmentSettings::class.java)
        adjustments.brightness = 0.5f
        // Two commits with no change in between, followed by a third after a change, leave at
        // least one undo step.
        history.commitClasses(0, ColorAdjustmentSettings::class.java)
        history.commitClasses(0, ColorAdjustmentSettings::class.java)
        adjustments.brightness = 0.7f
        history.commitClasses(0, ColorAdjustmentSettings::class.java)
        assertTrue(history.hasUndo(0))
        val recorder = Recorder()
        history.addCallback(recorder)

        // join() makes the source change finish before the asserts below.
        thread { handler.getStateModel(LoadSettings::class.java).source = Uri.parse("file:///a.jpg") }.join()
        // The history listens to LoadSettings.SOURCE on the main thread: nothing has run yet.
        assertTrue(history.hasUndo(0))

        shadowOf(Looper.getMainLooper()).idle()
        // Once the queued work runs, the new source has emptied the undo history.
        assertFalse(history.hasUndo(0))
        // Exactly one event arrives, HISTORY_CREATED, and it comes on the main thread.
        assertEquals(listOf("HistoryState.HISTORY_CREATED" to Looper.getMainLooper().thread), recorder.events)
    }

    @Test
    fun initCallSeesEventFiredBeforeRegistration() {
        handler.getStateModel(LoadSettings::class.java).source = Uri.parse("file:///b.jpg")
        lateinit var history: HistoryState
        // The history is created on another thread after the source has already changed.
        thread { history = handler.getStateModel(HistoryState::class.java) }.join()
        val recorder = Recorder()
        history.addCallback(recorder)

        shadowOf(Looper.getMainLooper()).idle()
        // The callback is added after the history exists but before the looper runs, so it still
        // gets the created event.
        assertEquals(listOf("HistoryState.HISTORY_CREATED"), recorder.events.map { it.first })
    }

    @Test
    fun undoThenRedoRestoresEachValueAndFiresStateReverted() {
        val history = handler.getStateModel(HistoryState::class.java)
        val adjustments = handler.getStateModel(ColorAdjustmentSettings::class.java)
        // The first commit stores the defaults, and the second stores brightness 0.5 and contrast
        // -0.25.
        history.commitClasses(0, ColorAdjustmentSettings::class.java)
        adjustments.brightness = 0.5f
        adjustments.contrast = -0.25f
        history.commitClasses(0, ColorAdjustmentSettings::class.java)
        val recorder = Recorder()
        adjustments.addCallback(recorder)

        // Undo goes back to the defaults and fires STATE_REVERTED on the settings.
        history.undo(0)
        assertEquals(0f, adjustments.brightness)
        assertEquals(0f, adjustments.contrast)
        assertTrue("ColorAdjustmentSettings.STATE_REVERTED" in recorder.events.map { it.first })
        assertTrue(history.hasRedo(0))

        recorder.events.clear()
        // Redo brings back both values and leaves no more redo steps.
        history.redo(0)
        assertEquals(0.5f, adjustments.brightness)
        assertEquals(-0.25f, adjustments.contrast)
        assertTrue("ColorAdjustmentSettings.STATE_REVERTED" in recorder.events.map { it.first })
        assertFalse(history.hasRedo(0))
    }
}
