// Stand-in for the host app's weather provider (an outside weather service that can't be had
// here): the editor makes it from SmartStickerConfig.weatherProviderClass. It loads no forecast and
// gives the temperature unit of the device's region.
package weather

import java.util.Locale
import ly.img.android.pesdk.backend.smart.WeatherProvider

class HostWeatherProvider : WeatherProvider() {
  private var loaded = false

  override fun load() {
    loaded = true
  }

  override fun reset() {
    loaded = false
  }

  /** No forecast: the service is not reachable. */
  override fun getForecast(): Forecast = Forecast()

  /** Fahrenheit in the regions that measure in it, else Celsius. */
  override fun getUnit(): TemperatureUnit =
    if (Locale.getDefault().country in setOf("US", "LR", "MM", "BS", "BZ", "KY", "PW")) {
      TemperatureUnit.Fahrenheit
    } else {
      TemperatureUnit.Celsius
    }
}
