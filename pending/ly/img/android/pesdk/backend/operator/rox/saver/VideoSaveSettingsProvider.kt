package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

class VideoSaveSettingsProvider(private val stateHandlerProvider: StateHandlerProvider) :
    () -> SettingsState {
    override fun invoke(): SettingsState {
        return stateHandlerProvider.stateHandler.getOrCreate(VideoEditorSaveSettings::class.java)
    }
}
