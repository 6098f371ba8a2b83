/*
 * Returns the TransformSettings from the bound state handler each time it is invoked, creating
 * them through getOrCreate when absent.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.TransformSettings
import binding.StateBindable

class TransformSettingsProvider(private val stateHandlerProvider: StateBindable) : () -> TransformSettings {
    override fun invoke(): TransformSettings {
        return stateHandlerProvider.stateHandler.getOrCreate(TransformSettings::class.java)
    }
}
