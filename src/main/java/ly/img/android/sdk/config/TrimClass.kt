/*
 * Copies trim options, given in seconds, onto the trim settings. Durations are converted to
 * nanoseconds, and the force-trim mode is mapped onto the settings enum.
 */
package ly.img.android.sdk.config

import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class TrimClass {
  var minimumDuration: Double = -1.0;
  var maximumDuration: Double = -1.0;
  var canvasActions: Array<CanvasAction>? = null;
  var forceMode: ForceTrimMode = ForceTrimMode.SILENT;

  fun applyOn(settingsList: SettingsList) {
    val settings = settingsList.getSettingsModel(TrimSettings::class.java);
  
    // Apply Options
    if (0 <= minimumDuration) {
      // The default of -1.0 skips this call, while zero is applied; 1.5 seconds becomes
      // 1,500,000,000 nanoseconds.
      settings.setMinimalLength((minimumDuration * 1e9).roundToLong(), TimeUnit.NANOSECONDS)
    }

    if (0 < maximumDuration) {
      settings.setMaximumLength((maximumDuration * 1e9).roundToLong(), TimeUnit.NANOSECONDS)
    } else {
      // A zero or negative maximum, including the default of -1.0, passes -1 to setMaximumLength.
      settings.setMaximumLength(-1L);
    }

    settings.forceTrimMode = (when (forceMode) {
      ForceTrimMode.ALWAYS -> TrimSettings.ForceTrim.ALWAYS;
      ForceTrimMode.SILENT -> TrimSettings.ForceTrim.SILENT;
      ForceTrimMode.IF_NEEDED -> TrimSettings.ForceTrim.IF_NEEDED;
    }) 
  }
}
