/*
 * Base class for one step of a pull-based render pipeline, linked both ways in a preview chain and
 * an export chain. Rendering starts at the tail, whose doOperation fetches its input by asking the
 * predecessor on the request's pipe to render, recursively back to the first operation. Preview
 * results are cached per operation and reused while neither it nor any predecessor is dirty and
 * the request matches. Setup is deferred: SetupInit values and setup() run on the first render
 * after construction or release.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.license.AppContextHolder
import binding.StateBindable
import render.PooledRect
import render.PooledRenderResult
import render.RenderAnswer
import render.RenderRequest
import render.RenderResult
import render.SourceRequest
import android.graphics.Bitmap
import android.util.Log
import kotlin.math.max
import pool.use
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class RoxOperation protected constructor() : GlContextBase(),
  StateBindable {

  private var prevOperation: RoxOperation? = null
  private var prevExportOperation: RoxOperation? = null

  /**
   * Assigning a successor also points the successor's back link at this operation; the back links
   * drive source requests, memory estimates and cache checks.
   */
  var nextExportOperation: RoxOperation? = null
    set(value) {
      value?.let { it.prevExportOperation = this }
      field = value
    }
  var nextOperation: RoxOperation? = null
    set(value) {
      value?.let { it.prevOperation = this }
      field = value
    }
  override lateinit var stateHandler: StateHandler

  /**
   * Display density, read once at construction from the app resources.
   */
  protected val uiDensity = AppContextHolder.getResources().displayMetrics.density
  /**
   * Caching needs this operation and every predecessor to allow it; the first operation has no
   * predecessor, so only its own flag counts.
   */
  protected var canCache: Boolean = true
    get() = field && prevOperation?.canCache ?: true
  /**
   * Starts true so the first render always runs doOperation.
   */
  protected var isDirty: Boolean = true
  protected var needSetup: Boolean = true
    private set

  var isHeadlessRendered: Boolean = false

  private var callback: OperationCallback? = null

  fun setCallback(callback: OperationCallback) {
    this.callback = callback
  }

  /**
   * The chain forwards this to its listener; successors are not flagged but see the change because
   * isDirtyFor walks back through prevOperation.
   */
  open fun flagAsDirty() {
    isDirty = true
    callback?.onOperationDirty(this)
  }

  /**
   * Takes the largest factor along the preview chain back to the head: factors 1.0, 2.5, 1.5 give
   * 2.5.
   */
  protected fun getNecessaryMemory(): Float {
    var op: RoxOperation? = this
    var neededMemory = 0f
    while (op != null) {
      neededMemory = max(neededMemory, op.estimatedMemoryConsumptionFactor)
      op = op.prevOperation
    }
    return neededMemory
  }

  protected abstract val estimatedMemoryConsumptionFactor: Float

  /**
   * The export flag selects which pipe's predecessor is checked.
   */
  protected fun hasPrevOperation(export: Boolean): Boolean {
    return !export && prevOperation != null || export && prevExportOperation != null
  }

  protected abstract fun setup()

  /**
   * Any true condition forces a re-render; export requests never use the cache, and a dirty
   * preview predecessor anywhere upstream also counts.
   */
  protected open fun isDirtyFor(requested: RenderRequest): Boolean {
    return (!canCache
        || isDirty
        || !requested.isPreview()
        || cache.isEmpty()
        || cachedRequest != requested
        || prevOperation?.isDirtyFor(requested) == true)
  }

  /**
   * Follows nextOperation until it is null and returns that operation, or this one if it has no
   * successor.
   */
  fun last(): RoxOperation {
    var operation = this
    while (true) {
      operation = operation.nextOperation ?: return operation
    }
  }

  fun lastAtExport(): RoxOperation {
    var operation = this
    while (true) {
      operation = operation.nextExportOperation ?: return operation
    }
  }

  /**
   * Registers itself in setupBlocks on construction; the delegated value becomes valid only after
   * initialize runs during the first render.
   */
  protected inner class SetupInit<out T>(private val initializer: () -> T) {
    init {
      setupBlocks.add(this)
    }

    private var value: Any? = Uninitialized

    val nonLazyValue: T
      @Suppress("UNCHECKED_CAST")
      get() = value as T

    operator fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T {
      return nonLazyValue
    }

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String =
        nonLazyValue.toString()
  }

  /**
   * Marker for a setup value that has not been initialized yet.
   */
  object Uninitialized

  /**
   * Forces the next render to rerun the setup blocks and setup() and to bypass the cache.
   */
  override fun onRelease() {
    needSetup = true
    isDirty = true
  }

  /**
   * OnRelease callback for operation. This might be performed inside an GL Thread.
   */
  open fun onOperatorReleased() {
  }

  /**
   * This interface describes the callback of the operation
   */
  interface OperationCallback {
    /**
     * Will be fired if the current operation is dirty
     */
    fun onOperationDirty(operation: RoxOperation)
  }

  protected abstract fun doOperation(requested: RenderRequest, resultInto: RenderResult)

  private val sourceTextureId = -1
  private val setupBlocks = ArrayList<SetupInit<*>>()
  /**
   * Setup blocks initialize before setup(), so setup can read their values.
   */
  protected open fun render(requested: RenderRequest): RenderResult {
    if (needSetup) {
      needSetup = false
      setupBlocks.forEach { it.initialize() }
      setup()
    }
    return PooledRenderResult.obtain().also { result ->
      if (isDirtyFor(requested)) {
        // Cleared before doOperation, so a flagAsDirty raised during the operation leaves it dirty
        // for the next render.
        isDirty = false
        doOperation(requested, result)
        // Only cacheable preview results are stored, together with the request that produced them.
        if (canCache && requested.isPreview()) {
          cache.set(result)
          cachedRequest.set(requested)
        }
      } else {
        // Copies the cache into a fresh pooled result, so the caller owns what is returned.
        result.set(cache)
      }
    }
  }

  protected var cache: PooledRenderResult = PooledRenderResult.obtain()
  protected var cachedRequest: PooledRect = PooledRect.obtain()

  /**
   * Requests the source answer from the previous operation of the requested pipe (preview or export).
   */
  protected open fun requestSourceAnswer(requestI: SourceRequest): RenderAnswer {
    val request = requestI.request

    // Uses the predecessor on the pipe the request belongs to.
    val op = if (request.isPreview()) {
      prevOperation
    } else {
      prevExportOperation
    }

    if (op != null) {
      val requestAnswer = op.render(request)
      if (requestAnswer != null) {
        val answer = requestAnswer.answer
        if (answer != null) {
          return answer
        }
      }
    }

    // Reached when that pipe has no predecessor or it produced no answer; it logs, then renders
    // the preview predecessor.
    Log.e(
        "Error",
        "Missing previous operation for \"${this.javaClass.simpleName}\", please specify a start" +
            " operation e.g. a loader or a content generator"
    )

    return prevOperation!!.render(request).answer
  }

  open fun requestSourceAsBitmap(requestI: SourceRequest): Bitmap {
    val answer = requestSourceAnswer(requestI)

    // The bitmap is taken before the answer is recycled.
    return answer.getBitmap().also {
      answer.recycle()
    }
  }

  open fun requestSourceAsTexture(requestI: SourceRequest): GlTexture {
    return requestSourceAnswer(requestI).let { answer ->
      answer.getTexture().also {
        answer.recycle()
      }
    }
  }

  /**
   * Returns null when the answer is not done, and the answer is recycled in both cases.
   */
  open fun requestSourceAsTextureIfDone(requestI: SourceRequest): GlTexture? {
    return requestSourceAnswer(requestI).let { answer ->
      (if (answer.isDone()) answer.getTexture() else null).also {
        answer.recycle()
      }
    }
  }

  open fun requestSourceAsTextureOrNull(requestI: SourceRequest): GlTexture? {
    return requestSourceAnswer(requestI).let { answer ->
      (if (answer.getType() != RenderAnswer.Type.None) answer.getTexture() else null).also {
        answer.recycle()
      }
    }
  }

  /**
   * For A->B->C, A.render(true) calls C.render(true); C has no successor, so it builds a preview
   * request and pulls from B and A.
   */
  fun render(preview: Boolean) {
    var operationToRender = if (preview) nextOperation else nextExportOperation
    if (operationToRender != null) {
      operationToRender = if (preview) last() else lastAtExport()
      operationToRender.render(preview)
    } else {
      // use recycles the request after rendering, and the rendered result is recycled too.
      PooledRect.obtain()
          .apply { setPreview(preview) }
          .use { render(it).recycle() }
    }
  }

  /**
   * This is a convenience method to request a source as texture based on some other RenderRequest
   */
  fun sourceTextureAsRequested(dependOn: RenderRequest): GlTexture {
    return PooledRect.obtain(dependOn)
        .use { requestSourceAsTexture(it) }
  }

  /**
   * This is a convenience method to request a source as texture based on some other RenderRequest
   */
  protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GlTexture? {
    // ask if the requested pipe (export or preview) has an operation
    return if (hasPrevOperation(!dependOn.isPreview())) {
      PooledRect.obtain(dependOn)
          .use { requestSourceAsTextureOrNull(it) }
    } else {
      // Returns null without requesting anything, so the missing-predecessor fallback is never
      // reached.
      null
    }
  }

  /**
   * This is a convenience method to request a source as texture based on some other RenderRequest
   * with an other rectangle
   */
  fun requestSourceAsTexture(dependOn: RenderRequest, block: SourceRequest.() -> Unit):
      GlTexture {
    // The block adjusts a copy of the request before the texture is fetched; the copy is recycled
    // afterwards.
    return PooledRect.obtain(dependOn)
        .apply { block() }
        .use { requestSourceAsTexture(it) }
  }
}
