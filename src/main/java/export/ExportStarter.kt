package export

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Readies an editor for its export. With a source info the result goes out as a broadcast (see
 * EditorActivity.sendResult), so nobody waits for the editor: the state handler lets go of the
 * activity and EXPORT_START_IN_BACKGROUND lets the editor close while the export goes on.
 */
object ExportStarter {
    @JvmStatic
    fun prepare(activity: Activity, stateHandler: StateHandler, sourceInfo: String?, outputInfo: String?) {
        if (sourceInfo == null) return
        stateHandler.prepareForRetain()
        stateHandler.notifyPropertyChange("EditorSaveState.EXPORT_START_IN_BACKGROUND", false)
    }
}
