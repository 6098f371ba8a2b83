/*
 * Registers groups of fonts, stickers, filters and text designs into a StateHandler and checks
 * that each registered asset resolves to a real resource. Each test reads the handler's
 * AssetConfig model and takes its config map for one asset type. It then checks the count of
 * distinct ids and loads or renders every entry.
 */
package configs

import android.graphics.Typeface
import app.license.ProductType
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts from its own
     * handler and its counts see only its own registrations.
     */
    private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)

    @Test
    fun everyRegisteredFontLoadsItsFileFromTheAssets() {
        PrimaryFontAssets.registerFonts(handler)
        GoogleFontAssets.registerFonts(handler)
        ExtraFontAssets.registerFonts(handler)
        NunitoFontAssets.registerFonts(handler)

        val fonts = handler.getSettingsModel(AssetConfig::class.java).getConfigMap(FontAsset::class.java).toList()
        // Duplicate ids would shrink the set, so equal sizes mean every font id is distinct.
        assertEquals(fonts.size, fonts.map { it.id }.toSet().size)
        val assets = RuntimeEnvironment.getApplication().assets
        for (font in fonts) {
            // Opening the stream fails if the font file is missing from the assets.
            assets.open(font.fontPath!!).close()
            // Each font must yield a typeface other than Typeface.DEFAULT, which the system font
            // returns below; the font id labels any failure.
            assertNotSame(font.id, Typeface.DEFAULT, font.getTypeface())
        }
        assertEquals(Typeface.DEFAULT, FontAsset.SYSTEM_FONT.getTypeface())
    }

    @Test
    fun everyRegisteredStickerShowsItsDrawable() {
        EmoticonStickerAssets.registerStickers(handler)
        AnimatedStickerAssets.registerStickers(handler)

        val stickers = handler.getSettingsModel(AssetConfig::class.java).getConfigMap(ImageStickerAsset::class.java).toList()
        // 70 distinct ids across the emoticon and animated groups together.
        assertEquals(70, stickers.map { it.id }.toSet().size)
        val resources = RuntimeEnvironment.getApplication().resources
        for (sticker in stickers) {
            // Every sticker source must be a drawable resource that also opens as a raw stream.
            assertEquals(sticker.id, "drawable", resources.getResourceTypeName(sticker.source.resourceId))
            resources.openRawResource(sticker.source.resourceId).close()
            assertEquals(ImageStickerAsset.StickerOptionMode.NO_OPTIONS, sticker.getOptions())
        }
    }

    @Test
    fun theBuiltInFiltersAreRegisteredAndTheirTablesLoad() {
        SettingsSectionW.apply(handler)

        val config = handler.getSettingsModel(AssetConfig::class.java)
        val filters = config.getConfigMap(FilterAsset::class.java).toList()
        assertEquals(19, filters.map { it.id }.toSet().size)
        for (filter in filters) {
            // Looking each filter up by its id must give back the same asset.
            assertEquals(filter, config.getAsset(FilterAsset::class.java, filter.id))
            // Only lookup-table filters have a bitmap to decode, and a positive width shows that
            // it loaded.
            if (filter is LutColorFilterAsset) assertTrue(filter.id, filter.getLutBitmap().width > 0)
        }
    }

    @Test
    fun theSmartStickersAreRegisteredAndTheClocksDraw() {
        SettingsSectionX.apply(handler)
        SettingsSectionY.apply(handler)

        val stickers = handler.getSettingsModel(AssetConfig::class.java).getConfigMap(ImageStickerAsset::class.java).toList()
        assertEquals(27, stickers.map { it.id }.toSet().size)
        // Stickers with "weather" in their id are left out of the drawing check.
        for (sticker in stickers.filter { "weather" !in it.id }) {
            // Each remaining sticker, clocks included, must render to a bitmap at 64 x 64.
            val bitmap = sticker.source.getBitmap(64, 64, true)
            assertTrue(sticker.id, bitmap != null && bitmap.width > 0)
        }
    }

    @Test
    fun theTextDesignsAreRegisteredAndLayOutWithTheRegisteredFonts() {
        PrimaryFontAssets.registerFonts(handler)
        GoogleFontAssets.registerFonts(handler)
        ExtraFontAssets.registerFonts(handler)
        NunitoFontAssets.registerFonts(handler)
        // The designs are applied after all four font groups, so the layouts below can use those
        // fonts.
        SettingsSectionP.apply(handler)

        val config = handler.getSettingsModel(AssetConfig::class.java)
        val designs = config.getConfigMap(TextDesign::class.java).toList()
        assertEquals(18, designs.size)
        // Both the current ids and the versioned ids must resolve to a design carrying the
        // requested id.
        for (id in listOf(
            TextDesignBlocksLight.ID, TextDesignCelebrateSimple.ID, TextDesignEqualWidth.ID, TextDesignEqualWidthFat.ID, TextDesignSunshine.ID,
            "imgly_text_design_blocks_light-v3_5_0", "imgly_text_design_sunshine-v3_5_0"
        )) {
            assertEquals(id, config.getAsset(TextDesign::class.java, id).id)
        }
        for (design in designs) {
            // Each design is bound to the handler and notified before it is laid out.
            design.bindStateHandler(handler)
            design.notifyObservers(1)
            // Ten words in a width of 1000 must give a layout of positive height.
            assertTrue(design.id, design.layout("one two three four five six seven eight nine ten", 1000f).size().height() > 0f)
        }
    }
}
