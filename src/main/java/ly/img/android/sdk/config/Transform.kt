/*
 * Turns crop options into the editor's aspect list and crop aspect assets. When items is set, the
 * list is rebuilt from scratch: an optional reset entry, an optional free-crop entry, then one
 * entry per ratio. When items is null, the existing free-crop and reset entries are only removed
 * if they are switched off. A null flag counts as enabled.
 */
package ly.img.android.sdk.config

import crop.CropIcons
import crop.CropNames

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.CropResetItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem

class Transform {

  var allowFreeCrop: Boolean? = null
  var items: Array<CropRatio>? = null
  var showResetButton: Boolean? = null

  fun applyOn(settingsList: SettingsList) {
    // A NoClassDefFoundError from missing UI classes is swallowed, and any changes made before it
    // stay in place.
    try {
      val uiConfigAspect = settingsList.get(UiConfigAspect::class)
      val cropAspectConfigAssetList = settingsList.get(AssetConfig::class)
          .getConfigMap(CropAspectAsset::class.java)
      val newUiList = uiConfigAspect.aspectList

      if (items != null) {
        // Clearing drops the default entries from the UI list, so only the entries added below
        // remain; the asset map is only added to, never cleared.
        newUiList.clear()

        if (showResetButton != false) {
          newUiList.add(CropResetItem())
        }

        if (allowFreeCrop != false) {
          newUiList.add(CropAspectItem("imgly_crop_free", CropNames.FREE_CROP_NAME, ImageSource.create(CropIcons.FREE_CROP_ICON)))
          cropAspectConfigAssetList.add(CropAspectAsset.FREE_CROP)
        }

        items?.forEach {
          // Each ratio gets the id react_crop_<width>_<height>, so a ratio of 16 by 9 becomes
          // react_crop_16_9; the UI items below look up the asset by this same id.
          val crop = CropAspectAsset("react_crop_" + it.width + "_" + it.height, it.width, it.height, false)
          cropAspectConfigAssetList.add(crop)
          if(it.toggleable == true) {
            // A toggleable ratio also registers its sides swapped, for example react_crop_9_16,
            // and both ids are shown as a single toggle item under the ratio's name.
            val toggleCrop = CropAspectAsset("react_crop_" + it.height + "_" + it.width, it.height, it.width, false)
            cropAspectConfigAssetList.add(toggleCrop)

            val toggleAspectItem = ToggleAspectItem(
                CropAspectItem("react_crop_" + it.width + "_" + it.height, it.name),
                CropAspectItem("react_crop_" + it.height + "_" + it.width, it.name),
            )
            toggleAspectItem.name = it.name
            newUiList.add(toggleAspectItem)
          } else {
            newUiList.add(CropAspectItem("react_crop_" + it.width + "_" + it.height, it.name))
          }
        }
      } else {
        // Only an explicit false removes an entry, so null keeps the default free-crop and reset
        // items.
        if (allowFreeCrop == false) {
          val index = newUiList.findById("imgly_crop_free")
          newUiList.remove(index)
          cropAspectConfigAssetList.findById("imgly_crop_free")?.let { cropAspectConfigAssetList.remove(it) }
        }

        if (showResetButton == false) {
          val index = newUiList.findById("imgly_crop_reset")
          newUiList.remove(index)
        }
      }
    } catch (e: java.lang.NoClassDefFoundError) {
      // Ignored when the UI classes are not available
    }

  }
}
