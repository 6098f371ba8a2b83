/*
 * Packages the edit result on a named background task, gives it to the activity, then posts
 * ExportFinishedCallback to the main thread. The status records whether an export was requested.
 * The callback instead receives whether handling succeeded, and that decides whether the editor
 * closes.
 */
package ly.img.android.pesdk.ui.activity

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ThreadUtils
import result.ExportResult

class ExportRunnable(
        mName: String,
        private val exportRequested: Boolean,
        private val activity: EditorActivity,
        private val sourceUri: Uri,
        private val outputUri: Uri
) : ThreadUtils.NamedTask(mName) {

    override fun run() {
        val resultMode = when (exportRequested) {
            true -> ExportResult.Status.EXPORT_DONE
            false -> ExportResult.Status.DONE_WITHOUT_EXPORT
        }
        // The builder carries the settings dump and source URI, and is passed on so the callback
        // sends the same result.
        val resultBuilder = ExportResult.Builder(resultMode, outputUri).also {
            it.setSettingsList(activity.stateHandler.createSettingsListDump())
            it.setSourceUri(sourceUri)
        }
        val success = activity.handleResult(resultBuilder.build())

        // onResultHandled runs only on success, before the main-thread callback is posted.
        if (success) {
            activity.stateHandler.getStateByKClass(EditorShowState::class).onResultHandled()
        }
        ThreadUtils.runOnMainThread(ExportFinishedCallback(activity, success, resultBuilder))
    }
}
