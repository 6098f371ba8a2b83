/*
 * Walks EditorSaveState through one export. The test checks that an export is needed only after a
 * setting changes, that prepareExport picks a temporary .jpg file URI as the output, and that the
 * export callback receives the load source and that output URI. It also checks that
 * isExportRunning stays true until notifyExportDone.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorSaveStateTest {

    @Test
    fun exportWritesToATempFileAndHandsBackSourceAndOutput() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val source = Uri.parse("file:///sample.png")
        val handler = StateHandler(activity, PhotoEditorSettingsList().apply {
            getSettings(LoadSettings::class.java).source = source
        })
        val saveState = handler[EditorSaveState::class]
        // Right after loading, with no setting changed, no export is needed.
        assertFalse(saveState.isExportNecessary(false))
        handler[ColorAdjustmentSettings::class].brightness = 0.5f
        assertTrue(saveState.isExportNecessary(false))

        var prepared = false
        // The first lambda fails the test if the error path runs. The second marks preparation
        // done.
        saveState.prepareExport(activity, { throw AssertionError("no error expected") }) { prepared = true }
        assertTrue(prepared)
        val output = saveState.outputUri!!
        assertEquals("file", output.scheme)
        assertTrue(output.path!!.endsWith(".jpg"))

        var result: Pair<Uri?, Uri?>? = null
        saveState.export(activity) { _, s, o -> result = Pair(s, o) }
        assertTrue(saveState.isExportRunning)
        // The result is checked only after this call, and it must pair the source with the
        // prepared output.
        saveState.notifyExportDone()
        assertFalse(saveState.isExportRunning)
        assertEquals(Pair<Uri?, Uri?>(source, output), result)
    }
}
