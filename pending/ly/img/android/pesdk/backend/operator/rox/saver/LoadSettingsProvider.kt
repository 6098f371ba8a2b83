package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

class LoadSettingsProvider(
  private val stateHandlerProvider: StateHandlerProvider
) : () -> SettingsState {
  override fun invoke(): SettingsState = stateHandlerProvider.stateHandler.getOrCreate(LoadSettings::class.java)
}
