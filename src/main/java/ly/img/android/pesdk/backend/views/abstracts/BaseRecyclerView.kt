/*
 * Gets a StateHandler once, at construction, and links the view's attach and detach to it.
 * Subclass setup runs before the view is registered with the handler. Teardown runs after the view
 * is unregistered. In the layout editor a standalone handler is built instead of looking one up
 * from the view context.
 */
package ly.img.android.pesdk.backend.views.abstracts

import holder.StateHolder

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The [RecyclerView] which supports the [StateHandler] and
 * have also implements the [onAttachSetup] and [onDetachSetup] methods
 * for more safe functions separations.
 *
 */
abstract class BaseRecyclerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : RecyclerView(context, attrs, defStyleAttr), StateHolder {
    final override val stateHandler: StateHandler

    /**
     * Display density, used to convert dp values to pixels.
     */
    protected var uiDensity: Float = resources.displayMetrics.density

    init {
        stateHandler = if (isInEditMode) StateHandler(context) else StateHandler.fromViewContext(context)
    }

    protected open fun onDetachSetup(stateHandler: StateHandler?) {}

    protected open fun onAttachSetup(stateHandler: StateHandler?) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachSetup(stateHandler)
        // Registers only after onAttachSetup, so the subclass is set up before the handler sees
        // the view.
        stateHandler.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.detachView(this)
        onDetachSetup(stateHandler)
    }
}
