/*
 * Wraps a StateBindable as a no-argument function that returns its ProgressState.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.ProgressState
import binding.StateBindable

class ProgressStateProvider(
  private val stateHandlerProvider: StateBindable
) : () -> ProgressState {
  /**
   * Looks up stateHandler at call time and passes the ProgressState class to getOrCreate.
   */
  override fun invoke(): ProgressState = stateHandlerProvider.stateHandler.getOrCreate(ProgressState::class.java)
}
