package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.EditorSaveState
import kotlin.jvm.internal.Ref

class SaveCompletionListener internal constructor(
        private val activity: EditorActivity,
        private val state: EditorSaveState,
        private val flag: Ref.BooleanRef
) : (Boolean) -> Unit {

    /** The export goes on whichever way the ConfirmOverlay is answered. */
    override fun invoke(confirmed: Boolean) {
        activity.performExport(state, flag.element)
    }
}
