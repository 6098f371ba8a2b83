package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources

import kotlin.reflect.KProperty

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix

import app.license.AppContextHolder

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ThreadUtils.ThreadTask
import ly.img.android.pesdk.utils.TouchGesture

/**
 * A layer will act as a drawable object which can be attached in the showState of the state handler.
 *
 * A layer can draw in two different ways, see [onDrawUI]:
 *
 *  - A GL / GPU based draw call during the rendering process.
 *  - A normal Android View based draw call to a pre given canvas instance.
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

  /**
   * The matrix that can be used to overlay objects during rendering
   * It will have the screen mapping and image contain fit
   */
  protected var imageToScreenUITransformation: TransformMatrix = showState.obtainImageToScreenUiTransformation()

  /**
   * Copies the new transformation into the existing matrix, so references to
   * imageToScreenUITransformation stay valid; the temporary matrix goes back to the pool.
   */
  open fun onWorldTransformationChanged(showState: EditorShowState) {
    val uiTransformation = showState.obtainImageToScreenUiTransformation()
    imageToScreenUITransformation.set(uiTransformation)
    uiTransformation.recycle()
  }

  /** Marker for a [SetupInit] value that is not initialized yet */
  object Uninitialized

  /**
   * A [KProperty] Type which will only init the object if glContext is given.
   * Will also re init the object if the glContext was recycled and relinked.
   */
  inner class SetupInit<T>(private var initializer: () -> T) {
    /**
     * Stays Uninitialized until initialize() runs, so reading it earlier makes the unchecked cast
     * in getValue fail.
     */
    private var value: Any? = Uninitialized

    init {
      // Adds itself to the outer layer's setupBlocks, so setupBlocks must be initialized before
      // any SetupInit is created.
      setupBlocks.add(this)
    }

    @Suppress("UNCHECKED_CAST")
    fun getValue() = value as T

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getValue()

    /**
     * Runs the initializer again on every call, which builds a fresh value after a GL context
     * change.
     */
    fun initialize() {
      value = initializer()
    }

    override fun toString() = getValue().toString()
  }

  /** All SetupInit Blocks for this type */
  protected val setupBlocks: MutableList<SetupInit<*>> = mutableListOf()


  /** Whether this layer is used in a headless rendering Session */
  protected val isHeadlessRenderer by lazy {
    // Worked out once; a render target that shows up later does not change the result.
    showState.renderTargetOrNull() == null
  }

  //region: RenderLoop
  @Volatile
  private var renderIdle = true
  @Volatile
  private var hasBusyRedrawRequest = false

  /**
   * Allows at most one render request per posted idle task; calls made while busy collapse into
   * one redraw afterwards.
   */
  open fun render() {
    if (renderIdle) {
      renderIdle = false
      if (willDrawUi) {
        postInvalidateUi()
      }
      showState.requestRender()
      // Once this task runs, the layer is idle again and a single deferred redraw is replayed.
      ThreadUtils.postTask(postIdle)
    } else {
      hasBusyRedrawRequest = true
    }
  }

  private val postIdle = object : ThreadTask() {
    override fun run() {
      renderIdle = true
      if (hasBusyRedrawRequest) {
        hasBusyRedrawRequest = false
        // The flag is cleared before render() is called, so that call is not skipped and does not
        // queue a second redraw.
        render()
      }
    }
  }
  //endregion

  /** Creates GL context related stuff like Textures / Filters and Paths. */
  abstract fun glSetup(): Boolean

  val resources: Resources
    get() = AppContextHolder.getAppResource()

  override fun onMotionEvent(event: TouchGesture) {}

  override fun doRespondOnClick(event: TouchGesture): Boolean = false

  override fun isSelectable(): Boolean = true
}
