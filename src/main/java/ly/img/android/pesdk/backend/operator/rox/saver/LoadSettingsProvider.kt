/*
 * Exposes the LoadSettings state of a StateBindable as a no-argument function.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.LoadSettings
import binding.StateBindable

class LoadSettingsProvider(
  private val stateHandlerProvider: StateBindable
) : () -> LoadSettings {
  /**
   * Each call goes through the current stateHandler and requests LoadSettings via getOrCreate.
   */
  override fun invoke(): LoadSettings = stateHandlerProvider.stateHandler.getOrCreate(LoadSettings::class.java)
}
