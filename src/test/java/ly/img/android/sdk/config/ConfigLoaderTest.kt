/*
 * Exercises ConfigLoader.ObjectReader, which turns plain maps such as a parsed JSON configuration
 * into config objects, and the applyOn step that writes those objects into editor settings lists.
 * The tests cover converting numbers, colours, URIs and enums, and rejecting out-of-range or
 * unknown values with IOException. They also check that applying an export, trim or adjustment
 * config changes only the settings it names, while the rest keep the values of a fresh list.
 */
package ly.img.android.sdk.config

import export.ExportMode
import export.ImageExportFormat
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    @Test
    fun readsNestedObjectsListsEnumsAndParseRawHooks() {
        // Nested maps become nested objects. Ints and doubles alike become floats, the unknown key
        // is skipped, and absent fields stay null.
        val snapping = ConfigLoader.ObjectReader(Snapping::class.java).readObjectMap(
            mapOf("rotation" to mapOf("snapToAngles" to listOf(0, 90.5), "threshold" to 5, "enabled" to false), "unknown" to 1)
        )
        assertArrayEquals(floatArrayOf(0f, 90.5f), snapping.rotation!!.snapToAngles, 0f)
        assertEquals(5f, snapping.rotation!!.threshold)
        assertEquals(false, snapping.rotation!!.enabled)
        assertNull(snapping.position)

        val item = ConfigLoader.ObjectReader(FilterItem::class.java).readObjectMap(
            mapOf(
                "identifier" to "my_lut",
                "lutURI" to "filters/lut.png",
                "lightColor" to "#FF0000",
                "darkColor" to listOf(0, 0, 1, 0.5),
                "verticalTileCount" to 8
            )
        )
        assertEquals("file:///android_asset/filters/lut.png", item.lutURI!!.uri.toString())
        assertEquals(0xFFFF0000.toInt(), item.lightColor!!.value)
        // A colour given as a list is red, green, blue and alpha in 0..1. Here 0,0,1,0.5 gives
        // blue 0xFF and alpha 0.5 × 255, rounded to 0x80.
        assertEquals(0x800000FF.toInt(), item.darkColor!!.value)
        assertEquals(8, item.verticalTileCount)

        // The format string maps to its enum value and the integer 1 to a float quality.
        val image = ConfigLoader.ObjectReader(Image::class.java).readObjectMap(mapOf("format" to "image/png", "quality" to 1))
        assertEquals(ImageFormat.IMAGE_PNG, image.format)
        assertEquals(1f, image.quality)

        // A map-valued field keeps its keys even when the value map is empty.
        val custom = ConfigLoader.ObjectReader(Custom::class.java).readObjectMap(mapOf("themes" to mapOf("dark" to mapOf<String, Any?>())))
        assertEquals(setOf("dark"), custom.themes.keys)
    }

    @Test
    fun refusesValuesOutsideTheirRangeAndUnknownEnumValues() {
        val reader = ConfigLoader.ObjectReader(Image::class.java)
        // 0 is accepted as the inclusive lower end of the quality range.
        assertEquals(0f, reader.readObjectMap(mapOf("quality" to 0.0)).quality)
        // Each bad map must throw IOException. The AssertionError thrown when one is accepted is
        // not caught, so it fails the test.
        for (bad in listOf(mapOf("quality" to 1.01), mapOf("quality" to -0.5), mapOf("format" to "image/bmp"))) {
            try {
                reader.readObjectMap(bad)
                throw AssertionError("accepted $bad")
            } catch (expected: IOException) {
            }
        }
        // A bare absolute path gets the file scheme; a URI that already has a scheme comes back
        // unchanged.
        assertEquals("file:///data/x.png", ConfigLoader.parseUri("/data/x.png").toString())
        assertEquals("content://a/b", ConfigLoader.parseUri("content://a/b").toString())
    }

    @Test
    fun anExportQualityAndTrimLimitsChangeOnlyThoseSettings() {
        val photo = PhotoEditorSettingsList()
        ConfigLoader.ObjectReader(Export::class.java)
            .readObjectMap(mapOf("image" to mapOf("quality" to 0.5, "format" to "image/png")))
            .applyOn(photo)
        val save = photo.getSettingsModel(PhotoEditorSaveSettings::class.java)
        val untouched = PhotoEditorSettingsList().getSettingsModel(PhotoEditorSaveSettings::class.java)
        // A quality of 0.5 becomes JPEG quality 50.
        assertEquals(50, save.jpegQuality)
        assertEquals(ImageExportFormat.PNG.outputType, save.outputType)
        // Applying an image export config also sets the export mode, while output mode and URI
        // keep the defaults of a fresh list.
        assertEquals(ExportMode.EXPORT_IF_NECESSARY, save.exportMode)
        assertEquals(untouched.outputMode, save.outputMode)
        assertEquals(untouched.outputUri, save.outputUri)

        val video = VideoEditorSettingsList()
        val defaults = VideoEditorSettingsList().getSettingsModel(TrimSettings::class.java)
        ConfigLoader.ObjectReader(TrimClass::class.java)
            .readObjectMap(mapOf("minimumDuration" to 2, "maximumDuration" to 10.5, "forceMode" to "always"))
            .applyOn(video)
        val trim = video.getSettingsModel(TrimSettings::class.java)
        assertEquals(2_000_000_000L, trim.minimalLength)
        assertEquals(TrimSettings.ForceTrim.ALWAYS, trim.forceTrimMode)
        assertEquals(defaults.isMuted, trim.isMuted)
    }

    @Test
    fun adjustmentItemsReplaceTheToolsOptionsAfterTheResetButton() {
        val list = PhotoEditorSettingsList()
        ConfigLoader.ObjectReader(Adjustment::class.java)
            .readObjectMap(mapOf("items" to listOf("contrast", "brightness")))
            .applyOn(list)
        val options = list.getSettingsModel(UiConfigAdjustment::class.java).optionList
        // options is the same list instance before and after, so applyOn changes it in place. The
        // configured items follow a leading entry, in their configured order.
        assertEquals(listOf(14, 5, 7), options.map { it.id })

        // Here an Adjustment is built directly and applied without the reader. With
        // showResetButton false the leading entry is gone and only the configured items remain.
        Adjustment().apply { showResetButton = false }.applyOn(list)
        assertEquals(listOf(5, 7), options.map { it.id })
    }
}
