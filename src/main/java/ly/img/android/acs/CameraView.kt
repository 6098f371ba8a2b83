/*
 * Layout that hosts a pluggable camera preview view and forwards pause and resume calls to it.
 * setPreview requires the preview to be a View, drops any old preview and posts attachPreview.
 * attachPreview inserts the preview as the bottom child filling the layout, then shifts it
 * vertically by half the height difference between the top and bottom views named by the
 * cameraView attributes. An AssetConfig is cached only while a state handler is attached.
 */
package ly.img.android.acs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import res.Styleable

class CameraView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StateRelativeLayout(context, attrs, defStyle) {
  private var assetConfig: AssetConfig? = null
  /**
   * Resource ids taken from the styleable attributes, or -1 when absent; findViewById with -1
   * yields null, which attachPreview counts as height 0.
   */
  private val topViewId: Int
  private val bottomViewId: Int
  private var previewView: View? = null
  /**
   * Set immediately by setPreview, whereas previewView is only filled once the posted
   * attachPreview runs.
   */
  private var preview: Pausable? = null

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  init {
    val array = context.theme.obtainStyledAttributes(
        attrs, Styleable.cameraView, defStyle, 0
    )
    topViewId = array.getResourceId(Styleable.cameraViewTopView, -1)
    bottomViewId = array.getResourceId(Styleable.cameraViewBottomView, -1)
    array.recycle()

    // ViewGroups skip their own drawing by default, and this turns drawing back on for the layout.
    setWillNotDraw(false)
  }

  override fun onStateHandlerAttached(stateHandler: StateHandler) {
    super.onStateHandlerAttached(stateHandler)

    assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
  }

  override fun onStateHandlerDetached(stateHandler: StateHandler) {
    super.onStateHandlerDetached(stateHandler)

    assetConfig = null
  }

  fun pause() {
    pausePreview(true)
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
  }

  fun resume() {
  }

  fun removePreview() {
    preview?.let { view ->
      if (view is View) {
        removeView(view)
      }
      preview = null
    }
  }

  @Synchronized fun pausePreview(pause: Boolean) {
    // Requires that setPreview has been called; with no preview the non-null assertion throws.
    if (pause) preview!!.pause() else preview!!.resume()
  }

  fun startPreview() {
    pausePreview(false)
  }

  fun stop() {
    pausePreview(true)
  }

  /**
   * Set a custom preview view. The preview must be a [View] that implements [Pausable].
   *
   * @param preview the preview view
   */
  fun setPreview(preview: Pausable?) {
    // A null preview also fails this check, because null is not a View.
    if (preview !is View) {
      throw IllegalArgumentException(
          "Preview must be a View"
      )
    }
    removePreview()
    // The preview is added later from the message queue, while the field below is set right away,
    // so pause and resume already reach it before it is in the layout.
    post { attachPreview(this@CameraView, preview) }
    this.preview = preview
  }

  interface OutputListener {
    /**
     * When this is null, CameraController drops the capture without calling onSaved or onError.
     */
    val outputUri: Uri?
    fun onSaved(outputPhotoUri: Uri)
    fun onError(error: Exception)
  }

  interface Pausable {
    fun pause()
    fun resume()
  }

  /** Supplies the Uri that a capture is written to. */
  interface Listener {
    fun takePictureBlocking(): Uri?
  }

  companion object {
    private val scrimPaint = Paint()
    private val strokePaint = Paint()

    init {
      scrimPaint.color = 0xcc000000.toInt()
      scrimPaint.style = Paint.Style.FILL
      scrimPaint.isAntiAlias = true

      strokePaint.color = Color.WHITE
      strokePaint.style = Paint.Style.STROKE
      strokePaint.strokeWidth = 2 * AppContextHolder.getAppResources().displayMetrics.density
      strokePaint.isAntiAlias = true
    }

    // Adds the preview behind the other children and shifts it by half the height difference of the top and bottom views.
    private fun attachPreview(view: CameraView, preview: Pausable) {
      val cameraController = CameraController.getOrCreate(view.context)
      // Reads the controller's shared size object as it stands at attach time.
      var previewSize = cameraController.previewResolution
      var fittedRect = MultiRect.generateCenteredRect(
          previewSize.height.toDouble(), previewSize.width.toDouble(),
          view.width.toDouble(), view.height.toDouble()
      )

      view.previewView = (preview as View).also {
        // Index 0 puts the preview beneath the other children; -1 means MATCH_PARENT for both
        // dimensions.
        view.addView(it, 0, ViewGroup.LayoutParams(-1, -1))
      }


      val rootView = view.rootView
      val topView = rootView.findViewById<View>(view.topViewId)
      val bottomView = rootView.findViewById<View>(view.bottomViewId)
      // Example: a top view 200px tall and a bottom view 100px tall give 100, so diff is 50 and
      // the preview moves 50px down.
      val center = (topView?.height ?: 0) - (bottomView?.height ?: 0)

      val diff = center / 2f
      // The shift is applied only if the fitted rect's top stays at or below 0 offset; for
      // example, with top -10 and diff 5 the result is -5, so the preview stays put.
      if (fittedRect.top + diff >= 0) {
        view.previewView!!.translationY = diff
      }
    }
  }
}
