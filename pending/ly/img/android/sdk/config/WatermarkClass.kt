package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Size and inset default to 0.2 and 0.05, used only when a watermark URI is set.
 */
class WatermarkClass {
  var watermarkURI: AssetURI? = null;
  var size: Float = 0.2f;
  var inset: Float = 0.05f;
  var alignment: WatermarkAlignment = WatermarkAlignment.TOP_RIGHT;

  fun applyOn(settingsList: SettingsList) {
    val watermarkSettings = settingsList.getSettingsModel(WatermarkSettings::class.java);

    // With no watermark URI, nothing is applied, so size, inset and alignment are ignored.
    if (null != watermarkURI) {
      watermarkSettings.d0(ImageSource.create(watermarkURI?.uri))
      watermarkSettings.h0(size)
      watermarkSettings.e0(inset)
      watermarkSettings.c0(
        when (alignment) {
          WatermarkAlignment.CENTER -> WatermarkSettings.a_2.CENTER;
          WatermarkAlignment.TOP_LEFT -> WatermarkSettings.a_2.TOP_LEFT;
          WatermarkAlignment.TOP_RIGHT -> WatermarkSettings.a_2.TOP_RIGHT;
          WatermarkAlignment.BOTTOM_LEFT -> WatermarkSettings.a_2.BOTTOM_LEFT;
          WatermarkAlignment.BOTTOM_RIGHT -> WatermarkSettings.a_2.BOTTOM_RIGHT;
        })
    }
  }
}
