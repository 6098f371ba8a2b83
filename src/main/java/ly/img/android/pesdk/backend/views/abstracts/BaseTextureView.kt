/*
 * Gives TextureView subclasses a render loop on a separate GL thread, with the StateHandler and
 * its EditorShowState fetched at construction. requestRender posts one shared render task at a
 * time and folds further requests into a single pending flag. The task runs the SetupInit
 * initializers once per GL thread and asks the subclass whether a frame is ready. It then draws,
 * swaps buffers and re-requests while work remains. Attaching marks the view live and registers
 * it, and detaching unregisters it and posts renderer release to the GL thread.
 */
package ly.img.android.pesdk.backend.views.abstracts

import holder.StateHolder

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.reflect.KProperty

import ly.img.android.opengl.egl.GlRenderer
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The base [TextureView] which renders on its own gl thread
 * and integrates our [StateHandler].
 *
 */
abstract class BaseTextureView : TextureView, StateHolder {

    final override val stateHandler: StateHandler

    protected var uiDensity: Float

    private var attached: Boolean = false

    protected var showState: EditorShowState

    /**
     * updatePending stays true until shouldRenderFrame accepts a frame, and initPending means
     * initializers must still run; getThread sets both again for a new GL thread.
     */
    private var updatePending: Boolean
    private var initPending: Boolean

    /**
     * The thread gl where all OpenGl function run inside
     */
    private var renderThread: GlThread? = null

    private val renderer: GlRenderer
    /**
     * One Runnable instance is posted for every frame.
     */
    private val renderTask = Runnable { runRenderTask(this) }
    /**
     * renderQueued is true from posting until the task starts, and renderPending records requests
     * made while the task is queued.
     */
    private val renderQueued = AtomicBoolean(false)
    private val renderPending = AtomicBoolean(false)
    private val setupInits = mutableListOf<SetupInit<*>>()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        stateHandler = if (isInEditMode) {
            StateHandler(context)
        } else {
            try {
                StateHandler.fromViewContext(context)
            } catch (ignored: StateHandler.StateHandlerException) {
                // Outside edit mode the view cannot work without a handler from its context.
                throw RuntimeException("This view need an ImgLyActivity")
            }

        }

        uiDensity = resources.displayMetrics.density
        showState = stateHandler[EditorShowState::class.java]
        updatePending = true
        initPending = true

        val renderer = GlRenderer()
        renderer.setView(this)
        this.renderer = renderer
    }



    /**
     * Once a frame has been accepted this returns true at once. Otherwise it first runs the
     * initializers, once, because initPending is cleared beforehand. For example, if
     * shouldRenderFrame returns false then true, the first task re-requests and the second draws.
     */
    private fun prepareRender(): Boolean {
        var ready = true
        if (updatePending) {
            if (initPending) {
                initPending = false
                setupInits.forEach { it.initialize() }
            }
            ready = shouldRenderFrame()
            updatePending = !ready
        }
        return ready
    }

    abstract fun shouldRenderFrame(): Boolean
    abstract fun drawFrame()

    private fun getThread(): GlThread {
        val currentThread = renderThread

        // A dead thread counts as none, so a new thread is created and initializers run again on
        // it.
        val checkedThread = if ((currentThread != null) && currentThread.isAlive) currentThread else null

        return if (checkedThread != null) {
            checkedThread
        } else {
            initPending = true
            updatePending = true
            ThreadUtils.createGlThread().also { renderThread = it }
        }
    }

    fun isAttached(): Boolean {
        return attached
    }

    protected open fun onAttachSetup(stateHandler: StateHandler?) {
        requestRender()
    }

    protected open fun onDetachSetup(stateHandler: StateHandler) {}

    protected fun resetRenderAsync() {
        post { resetRender(this) }
    }

    fun setAttached(attached: Boolean) {
        this.attached = attached
    }

    /**
     * Holds a value whose initializer runs on the GL thread during prepareRender. Until then,
     * delegate holds the Uninitialized marker. Running initialize again replaces the value.
     */
    inner class SetupInit<T : Any>(initializer: () -> T) {

        @Suppress("HasPlatformType", "NAME_SHADOWING")
        private var initializer = initializer


        private var delegate: Any? = Uninitialized

        @Suppress("UNCHECKED_CAST")
        fun get(): T = delegate as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

        fun initialize() {
            delegate = initializer()
        }

        override fun toString(): String = get().toString()

        /**
         * Runs after the properties above are set, so prepareRender can call initialize on this
         * instance.
         */
        init {
            setupInits.add(this)
        }
    }

    object Uninitialized

    fun requestRender() {
        // Only the call that flips the flag posts the task. For example, three calls before the
        // task runs post it once and leave renderPending true, which gives one follow-up render.
        if (renderQueued.compareAndSet(false, true)) {
            getThread().post(renderTask)
        } else {
            renderPending.set(true)
        }
    }

    companion object {
        private fun runRenderTask(view: BaseTextureView) {
            // Clearing the flag before drawing lets requests made during the draw post a new task.
            if (view.renderQueued.compareAndSet(true, false)) {
                if (view.renderer.isReady()) {
                    if (view.prepareRender()) {
                        view.drawFrame()

                        view.renderer.prepareDraw()
                        view.renderer.swapBuffers()

                        // Check if another render of this view was requested
                        if (view.renderPending.compareAndSet(true, false)) {
                            view.requestRender()
                        }

                    } else {
                        // Not prepared yet, so request again
                        view.requestRender()
                    }
                } else {
                    // While the renderer is not ready, the task keeps re-posting itself only as
                    // long as the view is attached.
                    if (view.attached) {
                        view.requestRender()
                    }
                }
            }
        }

        private fun releaseRenderer(view: BaseTextureView) {
            view.renderer.release()
        }

        /**
         * Clears both flags so the next requestRender posts a task even if renderQueued was left
         * set; resetRenderAsync runs this through post.
         */
        private fun resetRender(view: BaseTextureView) {
            view.renderQueued.set(false)
            view.renderPending.set(false)

            view.requestRender()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subclass setup runs before the view is marked attached and registered; the default
        // requests a first frame.
        onAttachSetup(stateHandler)
        attached = true
        stateHandler.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        stateHandler.detachView(this)
        val view = this
        // The renderer is released on the GL thread, not on the UI thread.
        getThread().post({ releaseRenderer(view) })
        onDetachSetup(stateHandler)
    }

    protected fun finalize() {
        // Clears the renderer's reference back to this view when the view is collected.
        renderer.setView(null)
    }

}
