/*
 * Writes a watermark into the watermark settings only when an image URI is set, applying its size,
 * inset and alignment along with it.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class WatermarkClass {
  var watermarkURI: AssetURI? = null;
  /**
   * The defaults of 0.2 and 0.05 are passed unchanged to setSize and setInset, and only when
   * watermarkURI is set.
   */
  var size: Float = 0.2f;
  var inset: Float = 0.05f;
  var alignment: WatermarkAlignment = WatermarkAlignment.TOP_RIGHT;

  fun applyOn(settingsList: SettingsList) {
    val watermarkSettings = settingsList.getSettingsModel(WatermarkSettings::class.java);

    // With a null URI nothing is written, so existing watermark settings stay as they are and
    // size, inset and alignment are ignored.
    if (null != watermarkURI) {
      watermarkSettings.image = ImageSource.create(watermarkURI?.uri)
      watermarkSettings.setSize(size)
      watermarkSettings.setInset(inset)
      // Each alignment maps to the settings constant of the same name.
      watermarkSettings.alignment = (
        when (alignment) {
          WatermarkAlignment.CENTER -> WatermarkSettings.Alignment.CENTER;
          WatermarkAlignment.TOP_LEFT -> WatermarkSettings.Alignment.TOP_LEFT;
          WatermarkAlignment.TOP_RIGHT -> WatermarkSettings.Alignment.TOP_RIGHT;
          WatermarkAlignment.BOTTOM_LEFT -> WatermarkSettings.Alignment.BOTTOM_LEFT;
          WatermarkAlignment.BOTTOM_RIGHT -> WatermarkSettings.Alignment.BOTTOM_RIGHT;
        })
    }
  }
}
