/*
 * Turns a StateBindable into a no-argument function yielding the EditorShowState model.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.EditorShowState
import binding.StateBindable

class EditorShowStateProvider(
  private val stateHandlerProvider: StateBindable
) : () -> EditorShowState {
  /**
   * The handler is fetched anew on each invocation and queried through getOrCreate with the class.
   */
  override fun invoke(): EditorShowState = stateHandlerProvider.stateHandler.getOrCreate(EditorShowState::class.java)
}
