/*
 * Defines what a weather source must provide: load and reset its data, supply a Forecast and name
 * the TemperatureUnit it reports in. An optional StateHandler can be attached from outside.
 */
package ly.img.android.pesdk.backend.smart

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class WeatherProvider @Keep constructor() {
    private var stateHandler: StateHandler? = null

    fun setStateHandler(stateHandler: StateHandler?) {
        this.stateHandler = stateHandler
    }

    abstract fun load()

    abstract fun reset()

    abstract fun getForecast(): Forecast

    abstract fun getUnit(): TemperatureUnit

    companion object

    abstract class Forecast

    enum class TemperatureUnit {
        Fahrenheit, Celsius, Kelvin
    }
}
