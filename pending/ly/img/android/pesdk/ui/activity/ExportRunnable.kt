package ly.img.android.pesdk.ui.activity

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.utils.ThreadUtils
import result.EditorResult

class ExportRunnable(
        mName: String,
        private val exportRequested: Boolean,
        private val activity: EditorActivity,
        private val sourceUri: Uri,
        private val outputUri: Uri
) : ThreadUtils.NamedTask(mName) {

    override fun run() {
        val resultMode = when (exportRequested) {
            true -> EditorResult.Status.EXPORT_DONE
            false -> EditorResult.Status.DONE_WITHOUT_EXPORT
        }
        val resultBuilder = EditorResult.Builder(resultMode).also {
            it.putSettingsList(activity.stateHandler.createSettingsListDump())
            it.putSourceUri(sourceUri)
            it.putOutputUri(outputUri)
        }
        val success = activity.handleResult(resultBuilder.build())

        if (success) {
            activity.stateHandler.getStateByKClass(EditorShowState::class).onResultHandled()
        }
        ThreadUtils.runOnMainThread(ExportFinishedCallback(activity, success, resultBuilder))
    }
}
