/*
 * Checks how LayerListSettings adds, selects, registers and removes layers. It uses a small
 * settings class whose layer sets a flag when it is activated or deactivated, so the test can see
 * which layer is active. Other layers of the state handler are also in the list, so the asserts
 * filter down to the sample layers.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import app.license.ProductType
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchGesture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayerListSettingsTest {
    /**
     * A new test instance is made for each test, so each test gets its own handler and layer list.
     */
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
    private val layerList = handler.getStateModel(LayerListSettings::class.java)

    /** A layer's settings; its layer records activation. */
    class SampleLayerSettings : AbsLayerSettings() {
        // Set by the layer's onActivated and cleared by its onDeactivated, so it shows which layer
        // the list has activated.
        var active = false

        override fun isTransient() = false
        override fun getSettingsName() = "sample"
        // Apart from the activation flag, every callback is a no-op or a fixed answer.
        override fun createLayer(): LayerCallbacks = object : LayerCallbacks {
            override fun onMotionEvent(gesture: TouchGesture) {}
            override fun onSizeChanged(width: Int, height: Int) {}
            override fun onAttached() = true
            override fun onDetached() = true
            override fun isSelectable() = true
            override fun onActivated() { active = true }
            override fun onDeactivated() { active = false }
            override fun isRelativeToCrop() = false
            override fun setImageRect(rect: Rect) {}
            override fun doRespondOnClick(gesture: TouchGesture) = false
        }
    }

    @Test
    fun addedLayerIsListedAndSelected() {
        val first = SampleLayerSettings()
        val second = SampleLayerSettings()
        layerList.addAndSelectLayer(first)
        // Adding the second layer selects it and deselects the first.
        layerList.addAndSelectLayer(second)

        // The static layers of the state handler (e.g. TransformSettings) are listed as well.
        assertEquals(listOf<AbsLayerSettings>(first, second), layerList.getLayerSettingsList().filterIsInstance<SampleLayerSettings>())
        assertSame(second, layerList.getSelectedLayer())
        assertTrue(layerList.isTopLayer(second))
        // The second layer is both selected and active, and the first is neither.
        assertTrue(second.isSelected && second.active)
        assertFalse(first.isSelected || first.active)
        assertFalse(second.isDetached)
    }

    @Test
    fun registeredLayerIsAddedOnTop() {
        val layer = SampleLayerSettings()
        // The layer is attached to the handler before it registers, so registerInLayerList can
        // reach the list through that handler.
        layer.attachToHolder(handler)
        layer.registerInLayerList()

        assertEquals(listOf<AbsLayerSettings>(layer), layerList.getLayerSettingsList().filterIsInstance<SampleLayerSettings>())

        layerList.removeLayer(layer)
        // After removal no sample layer is left in the list.
        assertTrue(layerList.getLayerSettingsList().filterIsInstance<SampleLayerSettings>().isEmpty())
    }
}
