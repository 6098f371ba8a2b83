/*
 * Applies frame settings to a SettingsList. It first rewrites the frame tool options from actions,
 * then builds the frame list from items. Each item either reuses and updates a matching frame from
 * the bundled pack, or registers a new FrameAsset in the asset config under its identifier and
 * pairs it with a new UI FrameItem. Loading the pack and the whole apply are each guarded against
 * classes that can't be loaded at runtime.
 */
package ly.img.android.sdk.config

import frame.FrameIcons
import framepack.FramePacks
import frame.FrameStrings
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

class FrameClass {

    var items: Array<FrameItem>? = null
    var actions: Array<FrameAction>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Bundled pack frames, looked up by identifier below. If the pack classes are missing
            // this stays empty, so every configured item then takes the new-asset path and must
            // carry imageGroups.
            val idList = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.FrameItem>()
            try {
                idList.addAll(FramePacks.getFramePack())
            } catch (e: NoClassDefFoundError) {
            }

            // Holds the FrameAsset definitions that new items register, so each UI item's
            // identifier resolves to an asset.
            val assetConfig = settingsList.getAssetConfig()

            val uiConfigFrame: UiConfigFrame = settingsList.getSettingsModel(UiConfigFrame::class.java)
            val actions = actions
            // A null actions array leaves the option list as it is; an empty array clears it to
            // nothing.
            if (actions != null) {
                val optionList = uiConfigFrame.optionList
                optionList.clear()

                for (action in actions) {
                    @Suppress("NON_EXHAUSTIVE_WHEN")
                    optionList.add(
                        when (action) {
                            // Options are added in the order of actions, each with a fixed numeric
                            // id, its string and its icon; for example, [WIDTH, OPACITY] gives ids
                            // 3 then 4.
                            FrameAction.OPACITY -> FrameOption(
                                4,
                                FrameStrings.opacityOption, ImageSource.create(FrameIcons.opacityOption)
                            )
                            FrameAction.REPLACE -> FrameOption(
                                5,
                                FrameStrings.replaceOption, ImageSource.create(FrameIcons.replaceOption)
                            )
                            FrameAction.WIDTH -> FrameOption(
                                3,
                                FrameStrings.widthOption, ImageSource.create(FrameIcons.widthOption)
                            )
                        }
                    )
                }
            }
            val items = items
            // Without items the whole bundled pack list becomes the frame list, replacing the list
            // object rather than filling it; options set above still apply.
            if (items == null) {
                uiConfigFrame.frameList = idList
                return
            }

            val frameList = uiConfigFrame.frameList
            // Clearing here means a RuntimeException thrown later in the loop leaves the list
            // partly filled, holding the none item and any frames added before the failure.
            frameList.clear()

            // The none frame always comes first, ahead of the configured items. The fully
            // qualified name separates the UI FrameItem from this package's FrameItem.
            frameList.add(
                ly.img.android.pesdk.ui.panels.item.FrameItem(
                    "imgly_frame_none",
                    FrameStrings.noneName,
                    ImageSource.create(FrameIcons.none)
                )
            )

            for (item in items) {
                // Every item needs an identifier; a missing one throws a RuntimeException that is
                // not caught here.
                val frameIdentifier = item.identifier ?: throw RuntimeException("Frame item must have an identifier")

                // Check if we have already loaded this frameItem
                val findById = idList.findById(frameIdentifier, true)
                val frame =
                    if (findById != null) {
                        // if so use the former asset
                        // if the id is equal but any other value is different take that changes
                        val biggerItem = findById as ly.img.android.pesdk.ui.panels.item.FrameItem
                        item.name?.let { biggerItem.setName(it) }
                        item.thumbnailURI?.uri?.let { biggerItem.setThumbnailSource(ImageSource.create(it)) }
                        biggerItem
                    } else {
                        // New frames need image groups to build the patch asset; without them a
                        // RuntimeException stops the loop.
                        val imageGroups = item.imageGroups
                                ?: throw RuntimeException("Frame image groups must be non null")

                        val top = imageGroups.top
                        val left = imageGroups.left
                        val right = imageGroups.right
                        val bottom = imageGroups.bottom

                        // ensure there is an FrameAsset definition in the assetConfig
                        val frameAsset = FrameAsset(
                            frameIdentifier,
                            CustomPatchFrameAsset(
                                item.layoutMode.native,
                                top?.native, left?.native,
                                right?.native, bottom?.native
                            ),
                            item.relativeScale, false
                        )
                        // The asset is registered before the UI item is created, and stays
                        // registered even if a later item throws.
                        assetConfig.addAssets(frameAsset)

                        // The UI item shares the asset's identifier, which links the two. Its
                        // thumbnail is left null when no thumbnailURI is given.
                        ly.img.android.pesdk.ui.panels.item.FrameItem(
                            frameIdentifier,
                            item.name, item.thumbnailURI?.let { ImageSource.create(it.uri) }
                        )
                    }
                // Frames follow the order of items, after the none entry.
                frameList.add(frame)
            }
        } catch (e: NoClassDefFoundError) {
        }
    }

}
