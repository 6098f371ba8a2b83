package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

class TransformSettingsProvider(private val stateHandlerProvider: StateHandlerProvider) : () -> SettingsState {
    override fun invoke(): SettingsState {
        return stateHandlerProvider.stateHandler.getOrCreate(TransformSettings::class.java)
    }
}
