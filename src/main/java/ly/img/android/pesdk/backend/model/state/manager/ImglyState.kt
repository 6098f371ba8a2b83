package ly.img.android.pesdk.backend.model.state.manager


/**
 * Base of the states that live only in a [StateHandler] and are not parcelled.
 */
abstract class ImglyState : SettingsState() {

    /** Called once after the state has been attached to the handler. */
    open fun onInitialize(stateHandler: StateHandler) {
    }

    open fun dispatchEvent(event: String) = notifyChanged(event)

    @Suppress("UNCHECKED_CAST")
    fun <T : SettingsState> getStateModel(type: Class<T>): T = getOrCreate(type) as T
}
