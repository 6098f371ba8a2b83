package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps the views that show content of the editor's providers (image sources) while they are
 * attached to a window.
 */
class ProviderState : ImglyState() {

    /** A view that shows provider content. */
    interface Listener

    private val listeners: MutableSet<Listener> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
