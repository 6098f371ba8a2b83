package ly.img.android.pesdk.backend.model.state.manager

import app.license.Feature
import kotlin.reflect.KClass

/**
 * Base of the states that live only in a [StateHandler] and are not parcelled.
 */
abstract class ImglyState : SettingsState() {

    /** Called once after the state has been attached to the handler. */
    open fun onInitialize(stateHandler: StateHandler) {
    }

    open fun dispatchEvent(event: String) = notifyChanged(event)

    fun hasFeature(feature: Feature): Boolean = stateHandler?.hasFeature(feature) ?: product.hasFeature(feature)

    @Suppress("UNCHECKED_CAST")
    fun <T : SettingsState> getStateModel(type: Class<T>): T = getOrCreate(type) as T

    fun <T : SettingsState> getStateModel(type: KClass<T>): T = getStateModel(type.java)
}
