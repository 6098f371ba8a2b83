package holder

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A view or object that holds the StateHandler it was created with. Declared as a Kotlin property,
 * so that Kotlin views override `val stateHandler` and Java views `getStateHandler()`.
 */
interface StateHolder {
    val stateHandler: StateHandler
}
