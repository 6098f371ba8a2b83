/*
 * Runs an export in time-limited slices on the GL thread. Each call to doAChunkOfWork first runs
 * setup, either on the first call or after the GL context is marked uninitialized. It then calls
 * processChunk with the current step for about 100 ms, and finally hands back any preview texture
 * that was set. Values declared through SetupInit register themselves in setupBlocks and are
 * created at start; those with reinitOnContext are also created again on a new context. Subclasses
 * fill in processChunk and the lifecycle hooks, and they call requestTile to fetch source pixels
 * from the save operation.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import binding.StateBindable
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import kotlin.reflect.KProperty
import render.PooledRect
import android.os.SystemClock
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.opengl.textures.GlTexture

abstract class AbstractRoxSaver(saveOperation: RoxSaveOperation) : StateBindable {
    /**
     * The run loop reacts to each phase differently: INIT_PHASE keeps the same step, PROCESSING
     * moves to the next step, and DONE ends the export.
     */
    protected enum class Phase {
        INIT_PHASE,
        PROCESSING,
        DONE
    }

    object Uninitialized

    /**
     * Holds a value created by [initializer] when the export starts.
     * If [reinitOnContext] is set, the value is created again on a new GL context.
     */
    protected inner class SetupInit<T : Any>
    internal constructor(
        val reinitOnContext: Boolean,
        private val initializer: () -> T
    ) {
        private var value: Any? = Uninitialized

        /**
         * Subclass delegates are built after the base constructor has finished, so setupBlocks
         * already exists when they register here.
         */
        init {
            setupBlocks.add(this)
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return requireValue()
        }

        fun requireValue() = value as T

        internal fun runInitializer() {
            value = initializer()
        }

        override fun toString(): String {
            return requireValue().toString()
        }
    }

    /**
     * Initializers run in the order the delegates were declared.
     */
    private val setupBlocks = mutableListOf<SetupInit<*>>()

    private var glContextInitialized = false

    private var previewTexture: GlTexture? = null

    var lowPriority = false

    private var saveOperation = saveOperation
    /**
     * The state handler is taken from the save operation once, when the saver is constructed.
     */
    override var stateHandler = saveOperation.stateHandler

    var isStarted = false
        private set

    /**
     * Volatile so that threads other than the GL thread see the completion flag.
     */
    @Volatile
    var isFinished = false
        private set

    /**
     * Counts PROCESSING results since the start; processChunk receives it as its step.
     */
    private var iterationStep = 0

    protected abstract fun processChunk(step: Int): Phase

    open fun onGlContextCreated() {
    }

    open fun onGlContextDestroyed() {
    }

    abstract fun startExport()

    abstract fun interruptChunkBench()

    abstract fun startChunkBench()

    abstract fun finishingExport()

    fun doAChunkOfWork(): GlTexture? {
        if (!isStarted) {
            val currentThread = Thread.currentThread()
            // The priority is read from the thread that runs the first chunk.
            lowPriority = currentThread is GlThread && currentThread.isLowPriority
            iterationStep = 0
            isStarted = true
            glContextInitialized = true
            // All setup values exist before onGlContextCreated and startExport run, so both may
            // read them.
            setupBlocks.forEach { it.runInitializer() }
            onGlContextCreated()
            startExport()
        } else if (!glContextInitialized) {
            glContextInitialized = true
            setupBlocks.forEach {
                if (it.reinitOnContext) {
                    it.runInitializer()
                }
            }
            onGlContextCreated()
        }

        startChunkBench()
        // Process chunks for up to 100 ms per call
        val endTimeStamp = SystemClock.uptimeMillis() + 100
        do {
            val result = processChunk(iterationStep)
            when (result) {
                // Retrying the same step leaves the export unfinished, and the loop carries on
                // within the same time budget.
                Phase.INIT_PHASE -> isFinished = false
                Phase.PROCESSING -> iterationStep++
                Phase.DONE -> isFinished = true
            }
        } while (!isFinished && endTimeStamp >= SystemClock.uptimeMillis())
        interruptChunkBench()

        // finishingExport runs once, in the call that reaches DONE.
        if (isFinished) {
            finishingExport()
        }

        // The texture is returned only once. Later calls return null unless updatePreviewTexture
        // is called again.
        val texture = previewTexture
        previewTexture = null
        return texture
    }

    /**
     * Requests the source texture
     *
     * @param area the area to request
     * @param ar the scale of the source relative to the tile (the request's source sample; 2 renders half the resolution)
     * @return the source texture
     */
    fun requestTile(area: MultiRect, ar: Float = 1f): GlTexture? {
        // The rect is taken under a fresh pool key, and that key is recycled as soon as the
        // request returns.
        val poolKey = PoolKey.obtain()
        val poolRect = PooledRect.obtain(poolKey)
        poolRect.copyFrom(area)
        // The rect is marked non-permanent for the request.
        poolRect.setPermanent(false)
        poolRect.sourceSample = ar

        val tile = saveOperation.requestSourceAsTextureIfDone(poolRect)
        poolKey.recycle()
        return tile
    }

    fun updatePreviewTexture(glTexture: GlTexture) {
        previewTexture = glTexture
    }

    companion object {
        private const val TARGET_PREVIEW_FPS = 10
    }
}
