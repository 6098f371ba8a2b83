/*
 * Applies an overlay configuration to the editor's settings. The configured blend modes replace
 * the UI's blend-mode list. The configured overlays replace the overlay list: built-in overlays
 * are reused by identifier, and unknown ones are registered as new assets. The built-in pack is
 * loaded first, so it serves both for lookups and as the fallback list.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import overlaypack.OverlayPacks
import overlay.OverlayStrings

/**
 * Item Description: OverlayClass
 *
 * @property items Overlays that the user can select
 * @property blendModes BlendModes that the user can select
 */
class OverlayClass {
    /**
     * Null keeps the full built-in pack; a non-null array, even an empty one, replaces the overlay
     * list with exactly these entries in this order.
     */
    var items: Array<OverlayItem>? = null

    /**
     * Null leaves the UI's blend-mode list untouched; otherwise the list is rebuilt from these
     * modes, keeping their order and any duplicates.
     */
    var blendModes: Array<BlendMode>? = null

    /**
     * Mutates the overlay UI config and asset config held by settingsList in place; blend modes
     * and overlays go to separate lists, so handling one before the other does not change the
     * result.
     */
    fun applyOn(settingsList: SettingsList) {
        optional {
            // Built-in overlays in a list searchable by identifier, used both to match configured
            // items and as the default list when no items are given.
            val coreStickerList = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.OverlayItem>()
            optional { coreStickerList.addAll(OverlayPacks.getOverlayPack()) }
            val assetConfig = settingsList.getAssetConfig()
            val uiConfig = settingsList.getSettingsModel(UiConfigOverlay::class.java)

            blendModes?.let {
                val items = uiConfig.blendModeList
                // Cleared first so the result holds only the configured modes, not the defaults
                // plus these.
                items.clear()
                it.forEach { blendMode ->
                    items.add(
                        when (blendMode) {
                            BlendMode.COLORBURN -> BlendModeItem(
                                OverlayStrings.blendColorBurn,
                                blendMode.native
                            )
                            BlendMode.DARKEN -> BlendModeItem(
                                OverlayStrings.blendDarken,
                                blendMode.native
                            )
                            BlendMode.HARDLIGHT -> BlendModeItem(
                                OverlayStrings.blendHardLight,
                                blendMode.native
                            )
                            BlendMode.LIGHTEN -> BlendModeItem(
                                OverlayStrings.blendLighten,
                                blendMode.native
                            )
                            BlendMode.MULTIPLY -> BlendModeItem(
                                OverlayStrings.blendMultiply,
                                blendMode.native
                            )
                            BlendMode.NORMAL -> BlendModeItem(
                                OverlayStrings.blendNormal,
                                blendMode.native
                            )
                            BlendMode.OVERLAY -> BlendModeItem(
                                OverlayStrings.blendOverlay,
                                blendMode.native
                            )
                            BlendMode.SCREEN -> BlendModeItem(
                                OverlayStrings.blendScreen,
                                blendMode.native
                            )
                            BlendMode.SOFTLIGHT -> BlendModeItem(
                                OverlayStrings.blendSoftLight,
                                blendMode.native
                            )
                        }
                    )
                }
            }

            items?.let {
                val items = uiConfig.overlayList
                items.clear()
                it.forEach { item ->
                    items.add(
                        (coreStickerList.findById(item.identifier) as ly.img.android.pesdk.ui.panels.item.OverlayItem?)?.apply {
                            item.name?.let { name -> setName(name) }
                            item.thumbnailURI?.uri?.let { uri -> setThumbnailSource(ImageSource.create(uri)) }
                        } ?: run {

                            // Unmatched items become new overlays and need a non-null identifier;
                            // overlayURI is also required by the !!, and thumbnailURI then cannot
                            // be null because its getter falls back to overlayURI.
                            val identifier = item.identifier
                                ?: throw RuntimeException(
                                    "Overlay identifier have to be non null"
                                )

                            // If the overlay is really new
                            assetConfig.addAssets(
                                OverlayAsset(
                                    identifier,
                                    ImageSource.create(item.overlayURI!!.uri),
                                    item.defaultBlendMode.native,
                                    1f
                                )
                            )
                            // The UI item uses the same identifier as the asset registered just
                            // above; its name may stay null.
                            ly.img.android.pesdk.ui.panels.item.OverlayItem(
                                identifier,
                                item.name,
                                ImageSource.create(item.thumbnailURI!!.uri)
                            )
                        }
                    )
                }
            } ?: run {
                // With no configured items, the whole built-in pack becomes the overlay list,
                // replacing the previous list rather than merging with it.
                uiConfig.overlayList = coreStickerList
            }

        }
    }
}
