/*
 * Builds the list shown in the editor's filter panel from the config. applyOn loads the bundled
 * filter pack twice, once grouped into folders and once flattened. With no categories, it installs
 * one of those lists whole; otherwise it rebuilds the panel list category by category. Config
 * items found in the flattened pack are reused and may be renamed, while unknown items become new
 * LUT or duotone assets registered with the asset config. flattenCategories decides whether each
 * category becomes a folder or has its items added inline.
 */
package ly.img.android.sdk.config

import android.util.Log
import app.license.DrawableIds
import jp.forkiz.app.R
import filterpack.FilterPacks
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

class FilterClass {
    /**
     * Null installs a bundled pack unchanged; an empty array still clears the list, leaving only
     * the none filter.
     */
    var categories: Array<FilterCategoryClass>? = null
    var flattenCategories: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        val filterList = DataSourceIdItemList<AbstractIdItem>()
        try {
            // If the pack class is missing, this list stays empty instead of failing.
            filterList.addAll(FilterPacks.getFilterPack())
        } catch (ignore: NoClassDefFoundError) {
        }
        val filterListFlatten = DataSourceIdItemList<AbstractIdItem>()
        try {
            filterListFlatten.addAll(FilterPacks.getFilterPackWithoutFolders())
        } catch (ignore: NoClassDefFoundError) {
        }
        try {
            val uiConfigFilter = settingsList.getSettingsModel(UiConfigFilter::class.java)
            if (categories == null) {
                // Either list replaces the panel's list outright, so no config items are merged
                // in.
                uiConfigFilter.filterList = if (flattenCategories == true) filterListFlatten else filterList
            } else {
                val assetConfig = settingsList.getAssetConfig()
                val itemList = uiConfigFilter.filterList
                // The panel's current list is emptied in place and refilled, with the none filter
                // always first.
                itemList.clear()

                itemList.add(ly.img.android.pesdk.ui.panels.item.FilterItem("imgly_filter_none", R.string.pesdk_filter_asset_none))
                (categories ?: arrayOf()).forEach { category ->
                    val categoryDefaultItem = filterList.findById(category.identifier
                            ?: throw RuntimeException("Filter category must have an id"), true)

                    // Listed items decide between a folder and inline placement; with no items the
                    // bundled category is used instead, and if that is missing too, only an info
                    // log is written. An empty items array still yields an empty folder, not the
                    // fallback.
                    category.items?.let { items ->
                        ArrayList<AbstractIdItem>(items.size).also { listItem ->
                            for (configItem in items) {
                                // A missing identifier aborts all of applyOn with a
                                // RuntimeException, which the NoClassDefFoundError catch does not
                                // handle.
                                val id = configItem.identifier ?: throw RuntimeException("The identifier of a filter is NOT optional")
                                listItem.add(
                                        (filterListFlatten.findById(configItem.identifier)?.also {
                                            // A matching bundled filter is reused, and a config
                                            // name renames that found item in place.
                                            configItem.name?.let { name -> it.name = name }
                                        } ?: run {
                                            // Otherwise a new asset is built: a LUT URI takes
                                            // priority over colors, and darkColor must be set
                                            // whenever lightColor is, because it is
                                            // force-unwrapped.
                                            val lutUri = configItem.lutURI?.uri
                                            val asset = when {
                                                lutUri != null -> {
                                                    // Both tile counts default to 5 in FilterItem.
                                                    val verticalTileCount = configItem.verticalTileCount
                                                    val horizontalTileCount = configItem.horizontalTileCount
                                                    LutColorFilterAsset(id, ImageSource.create(lutUri)!!,
                                                            verticalTileCount, horizontalTileCount)
                                                }
                                                configItem.lightColor != null -> DuotoneFilterAsset(id, configItem.lightColor!!.value, configItem.darkColor!!.value)
                                                else -> {
                                                    // With neither a LUT nor colors, this logs an error
                                                    // and registers FilterAsset.NONE under nothing
                                                    // specific.
                                                    Log.e("ConfigLoader", "Did not found filter item with id $id")
                                                    FilterAsset.NONE
                                                }
                                            }

                                            // Every newly built asset is added, including
                                            // FilterAsset.NONE in the fallback case.
                                            assetConfig.addAssets(asset)

                                            // The new panel item carries the config name, which
                                            // may be null.
                                            ly.img.android.pesdk.ui.panels.item.FilterItem(id, configItem.name)
                                        })
                                )
                            }
                        }
                    }?.let { listItems ->
                        if (flattenCategories == true)
                            // Flattened categories put their items straight into the list,
                            // dropping the category's name and thumbnail.
                            itemList.addAll(listItems)
                        else {
                            // The name falls back from config, to the bundled category, to an
                            // empty string; the thumbnail falls back from the config URI, to the
                            // bundled thumbnail, to the default folder drawable.
                            itemList.add(FolderItem(
                                    category.identifier,
                                    category.name ?: categoryDefaultItem?.name ?: "",
                                    category.thumbnailURI?.uri?.let {
                                        ImageSource.create(it)
                                    } ?: (categoryDefaultItem?.thumbnailSource ?: ImageSource.create(DrawableIds.defaultFolderThumbnail)),
                                    listItems)
                            )
                        }
                    } ?: categoryDefaultItem?.also {
                        // A flattened bundled folder adds its children; anything else is added as
                        // one entry after the config's thumbnail and name overrides are applied in
                        // place.
                        if (flattenCategories == true && it is FolderItem<*>) {
                            itemList.addAll(it.items)
                        } else {
                            category.thumbnailURI?.uri?.let { uri ->
                                it.thumbnailSource = ImageSource.create(uri)
                            }
                            category.name?.let { name ->
                                it.name = name
                            }
                            itemList.add(it)
                        }

                    } ?: run {
                        // With neither config items nor a bundled category, the category is
                        // skipped and only logged.
                        Log.i("ConfigLoader", "Does not found filter category with id ${category.identifier}")
                    }
                }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
