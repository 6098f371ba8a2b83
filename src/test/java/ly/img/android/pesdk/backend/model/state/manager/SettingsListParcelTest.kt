/*
 * Checks that settings survive being written to a Parcel and read back through
 * SettingsList.CREATOR. Each test writes a settings list, rewinds the parcel, rebuilds the list,
 * and reads the values through a new StateHandler or straight from the list. The tests cover
 * changed colour values with an unchanged contrast, a custom sticker category with its panel
 * class, and a frame setting that was never touched.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import app.license.ProductType
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sticker.StickerFragment

@RunWith(RobolectricTestRunner::class)
class SettingsListParcelTest {

    @Test
    fun settingsListSurvivesParcelRoundTrip() {
        val context = RuntimeEnvironment.getApplication()
        val handler = StateHandler(context, ProductType.PESDK, null)
        handler.getStateModel(ColorAdjustmentSettings::class.java).apply {
            brightness = 0.25f
            gamma = 1.5f
        }

        val parcel = Parcel.obtain()
        // createSettingsListDump captures the handler's current state as a settings list to write.
        handler.createSettingsListDump().writeToParcel(parcel, 0)
        // Reading starts where the position is, so it must be rewound to 0 after writing.
        parcel.setDataPosition(0)
        val restored = SettingsList.CREATOR.createFromParcel(parcel)
        // The parcel is recycled only after the list has been fully read from it.
        parcel.recycle()

        assertEquals(ProductType.PESDK, restored.product)
        val next = StateHandler(context, restored)
        val settings = next.getStateModel(ColorAdjustmentSettings::class.java)
        assertEquals(0.25f, settings.brightness)
        assertEquals(1.5f, settings.gamma)
        // Contrast was never set, so it keeps its 0 default through the round trip.
        assertEquals(0f, settings.contrast)
        restored.release()
    }

    @Test
    fun aCustomStickerCategorySurvivesParcelRoundTrip() {
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(UiConfigSticker::class.java)
            .setStickerLists(listOf(CustomStickerCategoryItem("page", StickerFragment::class.java, "Page", null)))

        val parcel = Parcel.obtain()
        settingsList.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = SettingsList.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // Exactly one category was set, so single() fails if the round trip adds or drops one.
        val category = restored.getSettingsModel(UiConfigSticker::class.java).stickerLists.single() as CustomStickerCategoryItem
        assertEquals("page", category.id)
        assertEquals(StickerFragment::class.java, category.panelClass)
    }

    @Test
    fun noFrameIsNoChangeAfterTheRoundTrip() {
        val context = RuntimeEnvironment.getApplication()
        val handler = StateHandler(context, ProductType.PESDK, null)
        // Only creates the frame settings and changes nothing.
        handler.getStateModel(FrameSettings::class.java)

        val parcel = Parcel.obtain()
        handler.createSettingsListDump().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = SettingsList.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // A frame that was never set must not count as a change after being restored.
        assertFalse(StateHandler(context, restored).getStateModel(FrameSettings::class.java).isModified())
        restored.release()
    }
}
