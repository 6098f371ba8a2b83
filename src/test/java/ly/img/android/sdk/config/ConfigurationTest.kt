/*
 * Applies configuration classes read by ConfigLoader.ObjectReader to fresh photo or video editor
 * settings lists, then checks what they register in AssetConfig and what they put in the UI config
 * lists. Across stickers, focus, filters, fonts, text designs, crop ratios, overlays, audio, video
 * clips and the main menu, configured items replace the offered list in their given order. Items
 * named by a known identifier alone reuse the registered asset or item, and new assets with
 * relative paths are resolved as app assets. Unknown stickers, fonts, designs and audio categories
 * throw a RuntimeException and leave the lists as they were; an unknown filter category is dropped
 * without an error.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    @Test
    fun aStickerCategoryProviderConfiguresTheGifSearchOnlyForTheGiphyCategory() {
        // Reads a sticker category whose provider carries an API key and a rating.
        val category = ConfigLoader.ObjectReader(StickerCategoryClass::class.java).readObjectMap(
            mapOf("identifier" to "imgly_sticker_category_giphy", "provider" to mapOf("apiKey" to "key", "rating" to "pg"))
        )
        val list = PhotoEditorSettingsList()
        // The Giphy settings model is taken before applying, so the assertions see what applyOn
        // writes into this instance.
        val giphy = list.getSettingsModel(GiphySettings::class.java)

        // Applied for a folder with a different identifier, the provider leaves the Giphy settings
        // untouched.
        category.provider!!.applyOn(list, FolderItem("imgly_sticker_category_emoticons", "", null, mutableListOf<AbstractIdItem>()))
        assertNull(giphy.apiKey)

        // For the folder that carries the category's own identifier, the key and rating are copied
        // and the search language comes from the default locale.
        category.provider!!.applyOn(list, FolderItem(category.identifier, "", null, mutableListOf<AbstractIdItem>()))
        assertEquals("key", giphy.apiKey)
        assertEquals("pg", giphy.rating)
        assertEquals(Locale.getDefault().language, giphy.language)
    }

    @Test
    fun theStickerLibraryIsBuiltFromItsCategories() {
        val list = PhotoEditorSettingsList()
        // Reads a sticker configuration and applies it to the same list, so each call builds on
        // what earlier calls registered.
        fun sticker(config: Map<String, Any?>) =
            ConfigLoader.ObjectReader(StickerClass::class.java).readObjectMap(config).applyOn(list)

        // A new category with one new sticker, which gets registered as an asset.
        sticker(mapOf("categories" to listOf(mapOf(
            "identifier" to "mine", "name" to "Mine",
            "items" to listOf(mapOf("identifier" to "my_star", "stickerURI" to "stickers/star.png", "tintMode" to "solid"))
        ))))
        val asset = list.getSettingsModel(AssetConfig::class.java).findAsset(ImageStickerAsset::class.java, "my_star") as ImageStickerAsset
        // The relative sticker path resolves to an app asset URI, and tint mode "solid" selects
        // the solid option mode.
        assertEquals("file:///android_asset/stickers/star.png", asset.source.uri.toString())
        assertEquals(ImageStickerAsset.StickerOptionMode.SOLID_STICKER, asset.getOptions())

        val uiConfig = list.getSettingsModel(UiConfigSticker::class.java)
        // Kept so that the category object can later be shown to be reused rather than rebuilt.
        val mine = uiConfig.findItemById("mine") as StickerCategoryItem
        // A category named again by its id alone is kept and renamed; a sticker named by its id alone is the registered one.
        sticker(mapOf("categories" to listOf(
            mapOf("identifier" to "again", "items" to listOf(mapOf("identifier" to "my_star"))),
            mapOf("identifier" to "mine", "name" to "Renamed")
        )))
        // The configured categories replace the offered list in the given order.
        assertEquals(listOf("again", "mine"), uiConfig.stickerLists.map { it.id })
        assertSame(mine, uiConfig.findItemById("mine"))
        assertEquals("Renamed", mine.name)
        // The sticker given by identifier only shares the registered asset's source as its
        // thumbnail.
        assertSame(asset.source, (uiConfig.findItemById("again") as StickerCategoryItem).list[0].thumbnailSource)

        // A category with an unknown identifier and no items, and a category listing an
        // unregistered sticker, must each throw.
        for (unknown in listOf(mapOf("identifier" to "nothing"), mapOf("identifier" to "c", "items" to listOf(mapOf("identifier" to "no_sticker"))))) {
            try {
                sticker(mapOf("categories" to listOf(unknown)))
                fail("accepted $unknown")
            } catch (expected: RuntimeException) {
            }
        }
        // The failed applications leave the list from the last successful one.
        assertEquals(listOf("again", "mine"), uiConfig.stickerLists.map { it.id })
    }

    @Test
    fun aRegisteredStickerCategoryGivenWithAnEmptyItemListIsReused() {
        val list = PhotoEditorSettingsList()
        val uiConfig = list.getSettingsModel(UiConfigSticker::class.java)
        val registered = uiConfig.stickerLists.first { it is StickerCategoryItem }
        ConfigLoader.ObjectReader(StickerClass::class.java).readObjectMap(mapOf("categories" to listOf(
            mapOf("identifier" to registered.id, "items" to emptyList<Any>())
        ))).applyOn(list)
        // The list then holds that category alone, as the same object.
        assertEquals(listOf(registered.id), uiConfig.stickerLists.map { it.id })
        assertSame(registered, uiConfig.findItemById(registered.id))
    }

    /**
     * Reads a map into the given configuration class.
     */
    private fun <T> read(type: Class<T>, config: Map<String, Any?>): T = ConfigLoader.ObjectReader(type).readObjectMap(config)

    @Test
    fun focusItemsReplaceTheFocusOptionsAndNoneIsAlwaysOffered() {
        val list = PhotoEditorSettingsList()
        val options = list.getSettingsModel(UiConfigFocus::class.java).optionList
        read(Focus::class.java, mapOf("items" to listOf("radial", "linear"))).applyOn(list)
        // "none" is not configured here but an extra entry with id 0 leads the list; the two
        // configured items follow in order.
        assertEquals(listOf(0, 1, 3), options.map { it.id })
        read(Focus::class.java, mapOf("items" to listOf("gaussian", "none", "mirrored"))).applyOn(list)
        // When "none" is configured, id 0 appears at its configured place and no extra entry is
        // added, so 0 is the none option.
        assertEquals(listOf(4, 0, 2), options.map { it.id })
    }

    @Test
    fun filterCategoriesBuildTheFilterListAndRegisterNewFilters() {
        // One category that mixes a built-in filter given a new name, a new LUT filter and a new
        // duotone filter.
        val category = mapOf(
            "identifier" to "mine", "name" to "Mine",
            "items" to listOf(
                mapOf("identifier" to "imgly_lut_sin", "name" to "Sinful"),
                mapOf("identifier" to "my_lut", "lutURI" to "filters/lut.png", "verticalTileCount" to 4),
                mapOf("identifier" to "my_duo", "lightColor" to "#FFFFFF", "darkColor" to "#000000")
            )
        )
        val list = PhotoEditorSettingsList()
        val uiConfig = list.getSettingsModel(UiConfigFilter::class.java)
        // The second category has an unknown identifier and no items.
        read(FilterClass::class.java, mapOf("categories" to listOf(category, mapOf("identifier" to "unknown")))).applyOn(list)
        // The unknown category is left out without an error, and the no-filter entry leads the
        // list although it is not configured.
        assertEquals(listOf("imgly_filter_none", "mine"), uiConfig.filterList.map { it.id })
        val folder = uiConfig.filterList[1] as FolderItem<*>
        assertEquals("Mine", folder.name)
        // Items keep their configured order, and the built-in filter takes the configured name.
        assertEquals(listOf("imgly_lut_sin", "my_lut", "my_duo"), folder.items.map { it!!.id })
        assertEquals("Sinful", folder.items[0]!!.name)
        val assets = list.getSettingsModel(AssetConfig::class.java)
        // The type of filter asset registered follows from the fields given: a LUT URI or a pair
        // of colours.
        assertTrue(assets.findAsset(FilterAsset::class.java, "my_lut") is LutColorFilterAsset)
        assertTrue(assets.findAsset(FilterAsset::class.java, "my_duo") is DuotoneFilterAsset)

        // With flattenCategories the items of each category go straight into the list after the
        // no-filter entry.
        read(FilterClass::class.java, mapOf("categories" to listOf(category), "flattenCategories" to true)).applyOn(list)
        assertEquals(listOf("imgly_filter_none", "imgly_lut_sin", "my_lut", "my_duo"), uiConfig.filterList.map { it.id })

        // Without categories, flattening works on the default filters, so the list is rebuilt from
        // them instead of being emptied.
        read(FilterClass::class.java, mapOf("flattenCategories" to true)).applyOn(list)
        assertEquals("imgly_duotone_sunset", uiConfig.filterList.last().id)
    }

    @Test
    fun configuredFontsAreOfferedInTheirOrderAndNewOnesRegistered() {
        val list = PhotoEditorSettingsList()
        val fonts = list.getSettingsModel(UiConfigText::class.java).fontList
        read(Text::class.java, mapOf("fonts" to listOf(
            mapOf("identifier" to "my_font", "fontURI" to "fonts/my.ttf", "name" to "Mine")
        ))).applyOn(list)
        // A new font is registered with its path exactly as configured, not turned into a URI.
        assertEquals("fonts/my.ttf", (list.getSettingsModel(AssetConfig::class.java).getAsset(FontAsset::class.java, "my_font") as FontAsset).fontPath)
        read(Text::class.java, mapOf("fonts" to listOf(mapOf("identifier" to "second", "fontURI" to "fonts/2.ttf"), mapOf("identifier" to "my_font")))).applyOn(list)
        // The configured fonts replace the offered ones in order, and my_font, given by identifier
        // only, reuses its registered asset.
        assertEquals(listOf("second", "my_font"), fonts.map { it.id })
        // Without a configured name the font shows its identifier.
        assertEquals("second", fonts[0].name)

        try {
            // An unregistered identifier without a font URI throws. The check below shows the list
            // keeps the last successful configuration, so the valid first entry is not applied
            // either.
            read(Text::class.java, mapOf("fonts" to listOf(mapOf("identifier" to "second"), mapOf("identifier" to "not_registered")))).applyOn(list)
            fail("accepted an unregistered font")
        } catch (expected: RuntimeException) {
        }
        assertEquals(listOf("second", "my_font"), fonts.map { it.id })
        try {
            // A font URI that is an absolute path outside the assets is refused.
            read(Text::class.java, mapOf("fonts" to listOf(mapOf("identifier" to "x", "fontURI" to "/sdcard/x.ttf")))).applyOn(list)
            fail("accepted a font outside the assets")
        } catch (expected: RuntimeException) {
        }
    }

    @Test
    fun textDesignItemsChooseAndOrderTheOfferedDesigns() {
        val list = PhotoEditorSettingsList()
        val designs = list.getSettingsModel(UiConfigTextDesign::class.java).textDesignList
        // Designs are chosen by identifier and offered in the configured order.
        read(Textdesign::class.java, mapOf("items" to listOf(mapOf("identifier" to TextDesignSunshine.ID), mapOf("identifier" to TextDesignBlocks.ID)))).applyOn(list)
        assertEquals(listOf(TextDesignSunshine.ID, TextDesignBlocks.ID), designs.map { it.id })
        try {
            // An unknown design identifier throws.
            read(Textdesign::class.java, mapOf("items" to listOf(mapOf("identifier" to "imgly_text_design_unknown")))).applyOn(list)
            fail("accepted an unknown design")
        } catch (expected: RuntimeException) {
        }
    }

    @Test
    fun cropRatiosReplaceTheAspectsAndTheResetAndFreeCropEntriesCanBeLeftOut() {
        val list = PhotoEditorSettingsList()
        // aspects is changed in place by applyOn, so this reference sees each new configuration.
        val aspects = list.getSettingsModel(UiConfigAspect::class.java).aspectList
        val assets = list.getSettingsModel(AssetConfig::class.java)
        // Two new ratios: 5:4 with a name, and 2:1 marked toggleable.
        read(Transform::class.java, mapOf("items" to listOf(
            mapOf("width" to 5, "height" to 4, "name" to "5:4"),
            mapOf("width" to 2, "height" to 1, "toggleable" to true)
        ))).applyOn(list)
        // The reset and free-crop entries lead by default, and new ratios get ids built from width
        // and height.
        assertEquals(listOf("imgly_crop_reset", "imgly_crop_free", "react_crop_5_4", "react_crop_2_1"), aspects.map { it.id })
        // A toggleable ratio becomes a ToggleAspectItem.
        assertTrue(aspects[3] is ToggleAspectItem)
        // Its turned counterpart, 1:2, is registered as an asset as well.
        val turned = assets.findAsset(CropAspectAsset::class.java, "react_crop_1_2") as CropAspectAsset
        assertEquals(1 to 2, turned.getAspectWidth() to turned.getAspectHeight())

        // With free crop and the reset button switched off, only the configured ratio remains.
        read(Transform::class.java, mapOf("items" to listOf(mapOf("width" to 1, "height" to 1)), "allowFreeCrop" to false, "showResetButton" to false)).applyOn(list)
        assertEquals(listOf("react_crop_1_1"), aspects.map { it.id })

        val defaults = PhotoEditorSettingsList()
        // With no items given, the default ratios stay, minus the reset and free-crop entries.
        read(Transform::class.java, mapOf("allowFreeCrop" to false, "showResetButton" to false)).applyOn(defaults)
        val ids = defaults.getSettingsModel(UiConfigAspect::class.java).aspectList.map { it.id }
        assertEquals("imgly_crop_1_1", ids[0])
        assertTrue("imgly_crop_free" !in ids && "imgly_crop_reset" !in ids)
        // Disallowing free crop also removes its asset, not only its list entry.
        assertNull(defaults.getSettingsModel(AssetConfig::class.java).findAsset(CropAspectAsset::class.java, "imgly_crop_free"))
    }

    @Test
    fun overlayItemsAndBlendModesReplaceTheOfferedOnes() {
        val list = PhotoEditorSettingsList()
        val uiConfig = list.getSettingsModel(UiConfigOverlay::class.java)
        read(OverlayClass::class.java, mapOf(
            "blendModes" to listOf("multiply", "normal"),
            "items" to listOf(
                mapOf("identifier" to "my_overlay", "name" to "Mine", "overlayURI" to "overlays/mine.png", "defaultBlendMode" to "screen"),
                mapOf("identifier" to "imgly_overlay_none", "name" to "Plain")
            )
        )).applyOn(list)
        // Blend modes are offered in the configured order.
        assertEquals(listOf(blend.BlendMode.MULTIPLY, blend.BlendMode.NORMAL), uiConfig.blendModeList.map { it.blendMode })
        // The configured overlays replace the offered list in the given order.
        assertEquals(listOf("my_overlay", "imgly_overlay_none"), uiConfig.overlayList.map { it.id })
        // The built-in no-overlay entry is kept under the configured name.
        assertEquals("Plain", uiConfig.overlayList[1].name)
        val asset = list.getSettingsModel(AssetConfig::class.java).findAsset(OverlayAsset::class.java, "my_overlay") as OverlayAsset
        // The new overlay is registered with its configured default blend mode.
        assertEquals(blend.BlendMode.SCREEN, asset.getDefaultBlendMode())
        // The relative overlay path resolves to an app asset URI.
        assertEquals("file:///android_asset/overlays/mine.png", asset.overlaySource.uri.toString())
    }

    @Test
    fun audioCategoriesChooseAndOrderTheRegisteredOnes() {
        val list = ly.img.android.pesdk.VideoEditorSettingsList()
        val categories = list.getSettingsModel(ly.img.android.pesdk.ui.model.state.UiConfigAudio::class.java).audioTrackLists
        // Two categories are added by hand so that the configuration has registered ones to choose
        // from.
        categories.add(ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem("a", "A", emptyList<Any>()))
        categories.add(ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem("b", "B", emptyList<Any>()))
        // Categories named by identifier only are reordered to match the configuration.
        read(AudioClass::class.java, mapOf("categories" to listOf(mapOf("identifier" to "b"), mapOf("identifier" to "a")))).applyOn(list)
        assertEquals(listOf("b", "a"), categories.map { it.id })
        try {
            // An unregistered category identifier throws.
            read(AudioClass::class.java, mapOf("categories" to listOf(mapOf("identifier" to "c")))).applyOn(list)
            fail("accepted an unknown category")
        } catch (expected: RuntimeException) {
        }
    }

    @Test
    fun anUnknownAudioCategoryOrTextDesignLeavesTheOfferedOnes() {
        val list = ly.img.android.pesdk.VideoEditorSettingsList()
        val categories = list.getSettingsModel(ly.img.android.pesdk.ui.model.state.UiConfigAudio::class.java).audioTrackLists
        categories.add(ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem("a", "A", emptyList<Any>()))
        categories.add(ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem("b", "B", emptyList<Any>()))
        try {
            // The list names one known and one unknown category, and the exception means neither
            // is applied.
            read(AudioClass::class.java, mapOf("categories" to listOf(mapOf("identifier" to "b"), mapOf("identifier" to "c")))).applyOn(list)
            fail("accepted an unknown category")
        } catch (expected: RuntimeException) {
        }
        // The order is still the one added by hand, not the configured b-first order.
        assertEquals(listOf("a", "b"), categories.map { it.id })

        val designs = list.getSettingsModel(UiConfigTextDesign::class.java).textDesignList
        val offered = designs.map { it.id }
        try {
            read(Textdesign::class.java, mapOf("items" to listOf(mapOf("identifier" to TextDesignBlocks.ID), mapOf("identifier" to "imgly_text_design_unknown")))).applyOn(list)
            fail("accepted an unknown design")
        } catch (expected: RuntimeException) {
        }
        // The known design given before the unknown one is not applied either.
        assertEquals(offered, designs.map { it.id })
    }

    @Test
    fun compositionCategoriesReplaceTheVideoLibrary() {
        val list = ly.img.android.pesdk.VideoEditorSettingsList()
        // videoClipLists is changed in place by applyOn, so this reference sees the result.
        val library = list.getSettingsModel(ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary::class.java).videoClipLists
        // A pre-existing category that the configuration has to replace.
        library.add(ly.img.android.pesdk.ui.panels.item.VideoClipList("old", "Old", null, emptyList()))
        read(CompositionClass::class.java, mapOf("categories" to listOf(mapOf(
            "identifier" to "city", "name" to "City",
            "items" to listOf(mapOf("identifier" to "tram", "videoURI" to "videos/tram.mp4", "thumbnailURI" to "videos/tram.jpg"), mapOf("identifier" to "street", "videoURI" to "file:///media/street.mp4"))
        )))).applyOn(list)
        // The configured categories replace the whole library, the hand-added one included.
        assertEquals(listOf("city"), library.map { it.id })
        // Every clip must be a VideoClipItem; any other item type fails the cast and the test.
        val clips = library[0].videoClips.map { it as ly.img.android.pesdk.ui.panels.item.VideoClipItem }
        assertEquals(listOf("tram", "street"), clips.map { it.id })
        // The relative video path becomes an app asset URI.
        assertEquals("file:///android_asset/videos/tram.mp4", clips[0].videoUri.toString())
        try {
            // A category without an identifier throws.
            read(CompositionClass::class.java, mapOf("categories" to listOf(mapOf("name" to "No id")))).applyOn(list)
            fail("accepted a category without identifier")
        } catch (expected: RuntimeException) {
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ConfigurationMainMenuTest {

    /** The tools replace the main menu in their order (trim only in the video editor); the canvas actions choose the quick options. */
    @Test
    fun toolsAndCanvasActionsReplaceTheMainMenu() {
        val list = PhotoEditorSettingsList()
        ConfigLoader.ObjectReader(Configuration::class.java).readObjectMap(
            mapOf("tools" to listOf("brush", "trim", "transform"), "mainCanvasActions" to listOf("redo"))
        ).applyOn(list)
        val menu = list.getSettingsModel(ly.img.android.pesdk.ui.model.state.UiConfigMainMenu::class.java)
        // Tool ids are the configured names with an imgly_tool_ prefix, in configured order.
        assertEquals(listOf("imgly_tool_brush", "imgly_tool_transform"), menu.toolList.map { it.id })
        // Only entries with non-negative ids are compared; the single configured canvas action
        // yields the only such id.
        assertEquals(listOf(1), menu.quickOptionsList.filterIsInstance<ly.img.android.pesdk.ui.panels.item.OptionItem>().map { it.id }.filter { it >= 0 })
    }
}
