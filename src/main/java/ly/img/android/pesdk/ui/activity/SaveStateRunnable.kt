/*
 * Saves the editor settings on a named task unless an export is running.
 */
package ly.img.android.pesdk.ui.activity

import android.util.Log
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.utils.ThreadUtils

class SaveStateRunnable(
        name: String,
        private val activity: EditorActivity
) : ThreadUtils.NamedTask(name) {

    override fun run() {
        val stateHandler = activity.stateHandler
        val saveState = stateHandler.getStateByKClass(EditorSaveState::class)
        // A running export turns the save into a no-op with an error log. No retry is scheduled
        // here.
        if (saveState.isExportRunning) {
            Log.e("IMGLY", "Still in export")
            return
        }
        activity.saveSettings(stateHandler)
    }
}
