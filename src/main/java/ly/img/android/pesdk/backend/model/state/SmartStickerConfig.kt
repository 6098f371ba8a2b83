package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider

/**
 * Configuration of the smart stickers: the weather provider class that the host app hands in.
 * The provider is made when the class is set, loads while the editor runs and is reset while the
 * editor is paused.
 */
open class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var weatherProviderClass: Class<out WeatherProvider>? by property(
        null, RevertStrategy.NONE, true, "SmartStickerConfig.WEATHER_PROVIDER_UPDATE"
    )

    @Volatile
    private var weatherProvider: WeatherProvider? = null

    /** The weather provider, or null if the host gave none. */
    fun getWeatherProvider(): WeatherProvider? = weatherProvider

    /** Makes the provider of the configured class and starts loading. */
    fun updateWeatherProvider() {
        weatherProvider?.reset()
        weatherProvider = weatherProviderClass?.getDeclaredConstructor()?.newInstance()?.also {
            it.setStateHandler(stateHandler)
            it.load()
        }
    }

    fun pause() {
        weatherProvider?.reset()
    }

    fun resume() {
        weatherProvider?.load()
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel) = SmartStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<SmartStickerConfig>(size)
        }
    }
}
