/*
 * Returns the VideoEditorSaveSettings from the bound state handler each time it is invoked,
 * creating them through getOrCreate if they do not exist yet.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import binding.StateBindable

class VideoSaveSettingsProvider(private val stateHandlerProvider: StateBindable) :
    () -> VideoEditorSaveSettings {
    override fun invoke(): VideoEditorSaveSettings {
        return stateHandlerProvider.stateHandler.getOrCreate(VideoEditorSaveSettings::class.java)
    }
}
