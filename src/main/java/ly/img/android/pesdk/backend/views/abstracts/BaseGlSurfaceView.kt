/*
 * Ties GL rendering to the lifecycle of this view's own surface: creating the surface clears a
 * destroyed flag and turns rendering back on, and destroying it sets that flag. suspendRendering
 * turns rendering off and, while UI drawing is wanted, invalidates the show state so the UI is
 * redrawn.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.opengl.egl.GlSurfaceView

/**
 * The base [GlSurfaceView] which support pause and resume for rendering
 * and the integration of our [StateHandler].
 */
abstract class BaseGlSurfaceView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : GlSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    private val surfaceDestroyed = AtomicBoolean(false)
    protected var willDrawUi = true

    init {
        uiDensity = resources.displayMetrics.density
        // SurfaceView-based views skip onDraw by default, so this is needed for this view's own
        // drawing to run.
        setWillNotDraw(false)
        // Registering for its own holder's callbacks is what lets surfaceCreated re-enable
        // rendering.
        holder.addCallback(this)
    }

    /**
     * Invalidate the current active [showState].
     */
    fun refreshShowState() {
        showState.invalidateUi()
    }

    fun suspendRendering() {
        // Calls the superclass setter directly to switch rendering off.
        super.setRenderEnabled(false)
        if (willDrawUi) {
            refreshShowState()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceDestroyed.set(false)
        renderEnabled = true
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceDestroyed.set(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
}
