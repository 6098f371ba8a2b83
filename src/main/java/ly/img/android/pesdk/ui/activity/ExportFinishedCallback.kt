/*
 * Ends the export progress and, only when the result was handled, sends it and closes the editor.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.ProgressState
import result.ExportResult

internal class ExportFinishedCallback(
        private val activity: EditorActivity,
        private val exportRequested: Boolean,
        private val result: ExportResult.Builder
) : () -> Unit {
    override fun invoke() {
        activity.stateHandler.getStateByKClass(ProgressState::class).finishExport()
        // ExportRunnable passes its handling success here. On false the progress still ends, but
        // the activity stays open.
        if (exportRequested) {
            activity.sendResult(result)
            activity.finish()
        }
    }
}
