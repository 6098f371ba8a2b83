/*
 * Checks that getOrCreateLayer on three models returns the matching layer class: crop for the
 * transform settings, focus for the focus settings and the pipette layer for the colour pipette
 * state.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayerCreationTest {
    @Test
    fun eachLayerIsCreatedFromItsSettings() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        assertTrue(handler.getSettingsModel(TransformSettings::class.java).getOrCreateLayer() is CropLayer)
        assertTrue(handler.getSettingsModel(FocusSettings::class.java).getOrCreateLayer() is FocusLayer)
        // The pipette is a state model, so it is fetched with getStateModel rather than
        // getSettingsModel.
        assertTrue(handler.getStateModel(ColorPipetteState::class.java).getOrCreateLayer() is ColorPipetteLayer)
    }
}
