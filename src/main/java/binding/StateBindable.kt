package binding

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * An object that StateHandler.addStateBindable binds to the handler: it gets the handler and then
 * receives the events of its call registry like any registered listener.
 */
interface StateBindable {
    var stateHandler: StateHandler
}
