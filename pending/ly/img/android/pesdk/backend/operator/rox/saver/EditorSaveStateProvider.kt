package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

class EditorSaveStateProvider(
  private val stateHandlerProvider: StateHandlerProvider
) : () -> SettingsState {
  override fun invoke(): SettingsState = stateHandlerProvider.stateHandler.getOrCreate(EditorSaveState::class.java)
}
