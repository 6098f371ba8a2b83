/*
 * Copies the provider's key, rating and language into the Giphy settings model, but only when the
 * item's id names the Giphy category.
 */
package ly.img.android.sdk.config

import java.util.Locale

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem

class StickerCategoryProvider {
  var apiKey: String? = null
  var rating: String? = null
  var language: String? = null

  fun applyOn(settingsList: SettingsList, item: AbstractIdItem?) {
    var isGiphy: Boolean? = null
    try {
      isGiphy = item?.id == "imgly_sticker_category_giphy"
    } catch (e: NoClassDefFoundError) {
      // Classes may be missing at runtime; treat as not Giphy
    }
    // isGiphy stays null only when the class lookup failed, and null counts as false here.
    if (isGiphy ?: false) {
      val settings: GiphySettings? = settingsList.getSettingsModel(GiphySettings::class.java)
      settings!!.apiKey = apiKey
      settings.rating = rating
      // Without a language, the default locale's language code is used.
      settings.language = if (language == null) Locale.getDefault().language else language!!
    }
  }
}
