/*
 * Adapts a StateBindable into a no-argument function that returns its EditorSaveState.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.EditorSaveState
import binding.StateBindable

class EditorSaveStateProvider(
  private val stateHandlerProvider: StateBindable
) : () -> EditorSaveState {
  /**
   * Reads stateHandler on every call rather than at construction, then asks getOrCreate by class.
   */
  override fun invoke(): EditorSaveState = stateHandlerProvider.stateHandler.getOrCreate(EditorSaveState::class.java)
}
