package ly.img.android.pesdk.ui.activity

import dialogs.ConfirmDialog
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import kotlin.jvm.internal.Ref

class SaveCompletionListener internal constructor(
        private val activity: EditorActivity,
        private val state: EditorSaveState,
        private val flag: Ref.BooleanRef
) : ConfirmDialog.Listener {

    override fun onPositive() {
        EditorActivity.exportStateFrom(activity, state, flag.element)
    }

    override fun onNegative() {
        EditorActivity.exportStateFrom(activity, state, flag.element)
    }
}
