package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

class ProgressStateProvider(
  private val stateHandlerProvider: StateHandlerProvider
) : () -> SettingsState {
  override fun invoke(): SettingsState = stateHandlerProvider.stateHandler.getOrCreate(ProgressState::class.java)
}
