/*
 * Shows the editor's layers on a GL surface and turns touches into layer selection, layer moves,
 * and panning and pinch zoom of the image. onTouchEvent maps each MotionEvent through the inverse
 * of uiSafeTransformation. handleTouch then uses pointer count, tap flags and the current
 * selection to pick one of three actions: select a layer, forward the event to a layer, or compute
 * a new zoom and translation for EditorShowState. Frames are drawn by an OperationChain that
 * glSetup creates once the stage has a size. Each frame snapshots the UI transformation, renders,
 * and may then sample pixels for the colour pipette and capture a bitmap. Every walk over the
 * layer list holds LayerListSettings' read lock and releases it in a finally block.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLES20.GL_BLEND
import android.opengl.GLES20.GL_CULL_FACE
import android.opengl.GLES20.GL_DITHER
import android.opengl.GLES20.GL_GENERATE_MIPMAP_HINT
import android.opengl.GLES20.GL_NICEST
import android.opengl.GLES20.GL_POLYGON_OFFSET_FILL
import android.opengl.GLES20.GL_SAMPLE_COVERAGE
import android.opengl.GLES20.glDisable
import android.opengl.GLES20.glHint
import android.util.AttributeSet
import android.view.MotionEvent
import app.license.ClassSource
import app.license.ViewIds
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperationChain
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.abstracts.BaseGlSurfaceView
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TouchGesture
import support.IntMath
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.chunk.RectCache
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix

/**
 * This View shows all of the layers contained in [LayerListSettings] and the Backdrop. It also defines actions on user interaction.
 */
abstract class LayerCanvasView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BaseGlSurfaceView(context, attrs, defStyle), OperationChain.OperatorListener {

  /**
   * Holds when the user touches with 1 finger on the canvas. But not interacting with any Sprite/Layers
   */
  private var singleTouchActive = false
  /**
   * Holds when the user touches with more than 1 finger on the canvas.
   */
  private var multiTouchActive = false
  /**
   * Holds when the user touches and interacts with any Sprite
   */
  private var layerTouchActive = false
  /**
   * Temp store to track the currently moving Layer
   *
   * @see [CanvasSettings.moveSpritesWithoutSelection]
   */
  var currentTempMovableLayer: AbsLayerSettings? = null

  /**
   * Resolved through stateHandler on first use, so stateHandler must be available before any code
   * below touches these models.
   */
  private val editorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val layerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val canvasSettings by lazy { stateHandler.getStateModel(CanvasSettings::class.java) }
  private val pipetteState by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }

  /**
   * Stays null until glSetup succeeds and again after detach, which is why every use goes through
   * a safe call.
   */
  protected var roxOperator: OperationChain? = null


  /**
   * Transformation used for the UI and touch handling; it is copied to [glSafeTransformation]
   * before each frame gets rendered.
   */
  protected var uiSafeTransformation = TransformMatrix.permanent()
  /**
   * Copy of [uiSafeTransformation] taken when a frame gets rendered.
   */
  protected var glSafeTransformation = TransformMatrix.permanent()
  /**
   * Size of this view
   */
  protected var stage = Rect()
  /**
   * Clear colour as RGBA floats in the range 0 to 1. It defaults to opaque black and is replaced
   * from LayerListSettings on attach or through applyBackgroundColor.
   */
  private var backgroundColor: FloatArray = floatArrayOf(0f, 0f, 0f, 1f)
  /**
   * Float.MIN_VALUE works as an unset marker, so onSizeChanged records the ratio only for the
   * first size it sees.
   */
  private var aspectRatio: Float = Float.MIN_VALUE
  /**
   * Pan and zoom chosen by the last gesture step, in stage pixels. scale is kept between 1 and
   * maxZoom.
   */
  private var scale = 1f
  private var translateX: Float = 0f
  private var translateY: Float = 0f
  /**
   * Reused buffers handed to zoomTo, so no arrays are allocated on each move event.
   */
  private val focusPoint = FloatArray(2)
  private val focusOffset = FloatArray(2)
  /**
   * Base values captured when event.isEnded is set. Later move events add the gesture's offsets
   * and scale factor to these.
   */
  private var startTranslateX: Float = 0f
  private var startTranslateY: Float = 0f
  private var startScale: Float = 0f

  /**
   * Any two instances of the same runtime class count as equal, and hashCode uses only the class,
   * which keeps it consistent with equals.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }


  init {
    // Gives the view a fixed id from ViewIds.canvasView.
    id = ViewIds.canvasView
  }


  /**
   * Searches the layers from top to bottom for a selectable layer that responds to the touch.
   *
   * @return [AbsLayerSettings] that might have been found on the touched position or null
   */
  fun findTouchedLayer(touchGesture: TouchGesture): AbsLayerSettings? {
    // The lock is released in finally, even when the loop returns a match early.
    layerListSettings.lockRead()
    try {
      val layerSettingsList = layerListSettings.getLayerSettingsList()
      var i = layerSettingsList.size - 1
      while (i >= 0) {
        val layerSettings = layerSettingsList[i--]
        // Only the first layer that is selectable and responds wins, so layers lower in the list
        // are never asked once a hit is found.
        if (layerSettings.layer.isSelectable && layerSettings.layer.doRespondOnClick(touchGesture)) {
          return layerSettings
        }
      }
    } finally {
      layerListSettings.unlockRead()
    }
    return null
  }


  /**
   * Requests a new render of this view.
   */
  open fun refresh() {
    // triggerRender only passes the request on while the view is attached or an export is running.
    triggerRender(false)
  }

  /**
   * Set by requestRender. renderFrame clears it at once unless export mode is active. While it
   * stays set, frames render with render(false) and skip pipette sampling, frame notification and
   * bitmap capture. It also backs allowBackgroundRender.
   */
  private var forceRender = false
  /**
   * Attaches all layers and passes the current stage size to them.
   */
  protected fun notifyLayersSizeChanged() {
    // Each layer is asked to attach first, and it receives the stage size only when onAttached
    // returns true.
    if (isAttached()) {
      layerListSettings.lockRead()
      try {
        for (layerSettings in layerListSettings.getLayerSettingsList()) {
          val layer = layerSettings.layer
          if (layer.onAttached()) {
            layer.onSizeChanged(stage.width(), stage.height())
          }
        }
      } finally {
        layerListSettings.unlockRead()
      }
    }
  }


  open fun renderFrame() {
    // The snapshot taken here is what GL-side code reads during this frame, for example
    // captureBitmap's image area.
    glSafeTransformation.set(uiSafeTransformation)
    if (forceRender && !editorSaveState.isInExportMode()) {
      forceRender = false
    }
    if (forceRender) {
      roxOperator?.render(false)
    } else {
      roxOperator?.render(true)
      samplePipette()
      showState.notifyFrameRendered()
      // shouldCaptureBitmap and cachedBitmap live in the companion object, so this flag and result
      // are shared by every instance of the view.
      if (shouldCaptureBitmap) {
        cachedBitmap = captureBitmap()
      }
    }
  }

  /**
   * While the pipette is on and asks for a sample: the square around its pointer from the frame just drawn (GL
   * counts rows from the bottom) becomes its sample, top row first, and its colour the centre pixel.
   */
  private fun samplePipette() {
    if (!pipetteState.isSelected || !pipetteState.consumeSampleRequest()) return
    // With PIPETTE_SAMPLE_RADIUS 7, size is 15 and the buffer holds 15 × 15 × 4 = 900 bytes, one
    // RGBA byte quad per pixel.
    val size = 2 * PIPETTE_SAMPLE_RADIUS + 1
    val buffer = ByteBuffer.allocateDirect(size * size * 4).order(ByteOrder.nativeOrder())
    val x = pipetteState.pointerX.roundToInt() - PIPETTE_SAMPLE_RADIUS
    // This flips to GL's bottom-origin rows. For example, stage height 1000 and pointerY 100 give
    // y = 1000 − 1 − 100 − 7 = 892.
    val y = stage.height() - 1 - pipetteState.pointerY.roundToInt() - PIPETTE_SAMPLE_RADIUS
    GLES20.glReadPixels(x, y, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
    val rows = buffer.asIntBuffer()
    // Output index it sits in row it / size. It reads from row size − 1 − that, so with size 15,
    // output 0 takes rows[210] and the centre output 112 reads (14 − 7) × 15 + 7 = 112.
    val pixels = IntArray(size * size) { GlFrameBufferTexture.rgbaToArgb(rows[(size - 1 - it / size) * size + it % size]) }
    pipetteState.updateSampleBitmap(pixels, size, size)
    pipetteState.applySampledColor()
  }

  protected fun updateFromParent() {
    updateGlSurface()
  }

  fun invalidateCanvas() {
    invalidate()
  }

  override val allowBackgroundRender: Boolean
    get() = forceRender


  protected fun restoreSurface() {
    restoreGlSurface()
  }


  /**
   * This method allows the change of this [backgroundColor], by updating it from the state model.
   *
   * @param layerListSettings [LayerListSettings] from which to get the `color` information in order to change this [backgroundColor]
   */
  protected fun applyBackgroundColor(layerListSettings: LayerListSettings) {
    // The stored colour takes effect in the next onDrawGl, which the refresh below requests.
    backgroundColor = layerListSettings.backgroundColor
    refresh()
  }

  fun applyVideoFrameRate(loadState: LoadState) {
    // Returns without change when there is no video source or the source gives no format info.
    val format = (loadState.videoSource ?: return).fetchFormatInfo() ?: return
    frameRate = format.frameRate.toFloat()
  }


  // ----------------------------------------------------
  // region -----------------TOUCH and Camera Handling------

  open fun handleTouch(event: TouchGesture): Boolean {
    // These locals shadow the fields of the same names. The fields hold the state from earlier
    // events, and the locals describe only this event. A one-finger pan is never started while
    // moveSpritesWithoutSelection is on, and a pinch is never started while a layer is being moved
    // without selection.
    val singleTouchActive = !canvasSettings.moveSpritesWithoutSelection && (showState.isGestureEnabled(1) && event.pointerCount == 1)
    val multiTouchActive = currentTempMovableLayer == null && showState.isGestureEnabled(2) && event.pointerCount == 2
    val onTap = showState.isGestureEnabled(4) && event.isTapped
    val onDoubleTap = showState.isGestureEnabled(8) && event.isTapConsumed


    // The guard admits an event when no pan or pinch is in progress, or when the event is itself a
    // pan or a pinch (a switch between them starts afresh, as TouchGesture rebases when the pointer
    // count changes); any other event during a pan or pinch falls through, and only its gesture end
    // gets processed below.
    if ((!this.multiTouchActive && !this.singleTouchActive) || multiTouchActive || singleTouchActive) {
      // Indicate that there is a touch event that is currently consumed
      this.singleTouchActive = singleTouchActive
      this.multiTouchActive = multiTouchActive

      // A double tap takes precedence over a single tap. In both cases no pan, zoom or layer
      // motion is processed for this event.
      if (onDoubleTap) {// Indicate double Touch
        showState.notifyDoubleTap()
      } else if (onTap) {// Indicate single Touch
        if (layerTouchActive) {
          layerTouchActive = false
          showState.notifyLayerTouchEnd()
        }

        var layerToSelect: AbsLayerSettings? = null
        layerListSettings.lockRead()
        try {
          val layerSettingsList = layerListSettings.getLayerSettingsList()
          var i = layerSettingsList.size - 1
          while (i >= 0) {
            val layerSettings = layerSettingsList[i--]
            if (layerSettings.layer.isSelectable && layerSettings.layer.doRespondOnClick(event)) {
              layerToSelect = layerSettings
              break
            }
          }
        } finally {
          layerListSettings.unlockRead()
        }
        // Passes null when no layer responds, so a tap on empty canvas clears the selection.
        layerListSettings.setSelectedLayer(layerToSelect)
      } else {
        if (singleTouchActive || multiTouchActive) {
          if (layerTouchActive) {
            layerTouchActive = false
            showState.notifyLayerTouchEnd()
          }

          // When event.isEnded is set, the current pan and zoom become the base for the following
          // move events.
          if (event.isEnded) {
            startTranslateX = translateX
            startTranslateY = translateY
            startScale = scale
          } else {
            val touchCords = event.history
            val touchMovedCords = event.parent.history

            val showState = showState

            val centerStackSource = MultiRect.obtain()
            val centerRect = showState.getVisibleArea(centerStackSource)

            val transformSettingsCrop = transformSettings.obtainCropRect()
            // The pinch factor is applied to the base scale and clamped to 1..maxZoom, so the
            // image is never zoomed out below fit size.
            scale = MathUtils.clamp(startScale * touchMovedCords.scale, 1f, maxZoom)

            // Scale at which the crop just fits the visible area. For a 1000×800 area and a
            // 2000×1000 crop, this is min(0.5, 0.8) = 0.5. The 0.001 floor keeps it positive.
            val fitScale = Math.max(0.001f, Math.min(centerRect.width() / transformSettingsCrop.width(), centerRect.height() / transformSettingsCrop.height()))


            val relativeScale = scale * fitScale

            // Half the overflow of the zoomed crop past the visible area, never negative. In the
            // example above with scale 2, relativeScale is 1, so maxTranslationX = (2000 − 1000) /
            // 2 = 500 and maxTranslationY = (1000 − 800) / 2 = 100.
            val maxTranslationX = IntMath.atLeast((transformSettingsCrop.width() * relativeScale - centerRect.width()) / 2, 0f)
            val maxTranslationY = IntMath.atLeast((transformSettingsCrop.height() * relativeScale - centerRect.height()) / 2, 0f)

            translateX = MathUtils.clamp(startTranslateX - touchMovedCords.xDiff, -maxTranslationX, maxTranslationX)
            translateY = MathUtils.clamp(startTranslateY - touchMovedCords.yDiff, -maxTranslationY, maxTranslationY)

            focusPoint[0] = transformSettingsCrop.centerX()
            focusPoint[1] = transformSettingsCrop.centerY()

            // Moving the offset against the translation keeps the crop centre pinned at the
            // visible centre shifted by the pan.
            focusOffset[0] = centerRect.centerX() - translateX
            focusOffset[1] = centerRect.centerY() - translateY

            showState.zoomTo(relativeScale, focusPoint, focusOffset)

            // The pooled objects obtained above are returned to their pools once zoomTo has used
            // them.
            touchCords.recycle()
            transformSettingsCrop.recycle()
            centerRect.recycle()
          }
        } else {
          // Neither a pan nor a pinch applies, so the event goes to layers. The selected layer
          // always has priority over moving a layer without selection.
          if (event.isEnded) {
            showState.notifyTouchStart()
          }
          val layerSettings = layerListSettings.getCurrentLayer()
          val layer = layerSettings?.layer
          if (layer != null) {
            layerTouchActive = true
            layer.onMotionEvent(event)
          } else if (canvasSettings.moveSpritesWithoutSelection && (event.isEnded || currentTempMovableLayer != null)) {


            // Reusing the stored layer keeps the same layer moving for the whole drag, even if the
            // finger leaves its bounds.
            val movingLayerSettingsList: AbsLayerSettings? = currentTempMovableLayer ?: findTouchedLayer(event)
            if (movingLayerSettingsList != null) {
              currentTempMovableLayer = movingLayerSettingsList

              // The layer's list lock is held only for the duration of its motion handling and
              // released right after.
              movingLayerSettingsList.setListLocked(true)
              layerTouchActive = true
              movingLayerSettingsList.layer.onMotionEvent(event)
              movingLayerSettingsList.setListLocked(false)
            }
          }
          if (event.isActionUp) {
            val layer = currentTempMovableLayer
            if (layer != null) {
              // A finished move-without-selection records one history entry for LayerListSettings.
              // Touches that moved no layer record nothing.
              stateHandler.getStateModel(HistoryState::class.java).commitClasses(0, LayerListSettings::class.java)
            }
            currentTempMovableLayer = null
            showState.notifyTouchEnd()
          }
        }
      }

      // Lifting the last finger resets all three touch flags, so the next event is judged from a
      // clean state.
      if (event.isActionUp) {
        layerTouchActive = false
        this.singleTouchActive = false
        this.multiTouchActive = false
      }

      return true
    }

    // This is reached only by an event that the guard turned away during a pan or pinch. Its
    // movement is ignored, but a lift still ends the layer touch and the touch.
    if (event.isActionUp) {
      if (layerTouchActive) {
        layerTouchActive = false
        showState.notifyLayerTouchEnd()
      }
      showState.notifyTouchEnd()

      this.singleTouchActive = false
      this.multiTouchActive = false
    }

    return true
  }

  // endregion ---------------- TOUCH and Camera Handling----


  open fun syncUiTransformation(showState: EditorShowState) {
    // The transformation is a pooled object. It is copied into uiSafeTransformation and recycled
    // straight away.
    val transformation = showState.obtainTransformation()
    uiSafeTransformation.set(transformation)
    transformation.recycle()
    refresh()
  }

  override fun onChanged() {
    refresh()
  }

  open fun onLayersReset() {
    refresh()
  }

  open fun captureBitmap(): Bitmap {
    // Renders a fresh frame into an offscreen texture the size of the view. A render failure is
    // printed and the record is still stopped.
    val glFrameBufferTexture = GlFrameBufferTexture()
    glFrameBufferTexture.setFilter(GLES20.GL_LINEAR)
    glFrameBufferTexture.changeSize(width, height)
    try {
      glFrameBufferTexture.startRecord(true, 0)
      roxOperator?.render(true)
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      glFrameBufferTexture.stopRecord()
    }

    val boundsStack = MultiRect.obtain()
    val glBounds = showState.getImageArea(glSafeTransformation, boundsStack)
    val bounds = glBounds.obtainRect()
    val x = bounds.left
    // Converts the image area's bottom edge to GL's bottom-origin rows. For a stage height of 1000
    // and a bounds bottom of 900, y is 100.
    val y = stage.height() - bounds.bottom
    val w = bounds.width()
    val h = bounds.height()
    // The pooled rects are released once x, y, w and h have been copied out as plain ints.
    RectCache.recycleMultiRect(boundsStack)
    RectCache.recycleRect(bounds)

    // useGlReadPixels, a companion flag, chooses between reading only the image area and
    // converting the whole texture.
    return if (useGlReadPixels) {
      glFrameBufferTexture.readBitmap(x, y, w, h)
    } else {
      glFrameBufferTexture.toBitmap()
    }
  }

  override fun postInvalidate() {
    super.postInvalidate()
  }

  open fun requestRender() {
    // This only sets the flag. The frame itself is drawn by the next render the surface performs,
    // and renderFrame drops the flag unless an export is running.
    forceRender = true
  }

  protected fun ensureMinimumZoom() {
    // A zoom level under 1.01 counts as unzoomed and is snapped back through resetZoom.
    if (showState.getZoomLevel() < 1.01f) {
      showState.resetZoom(true)
    }
  }

  companion object {
    @Volatile
    private var shouldCaptureBitmap = false
    @Volatile
    private var useGlReadPixels = false
    @Volatile
    private var cachedBitmap: Bitmap? = null

    /**
     * Upper bound for the pinch scale that handleTouch applies on top of the fit scale.
     */
    private var maxZoom = 30f

    /** The pipette's sample is the square of this many pixels around its pointer in each direction. */
    private const val PIPETTE_SAMPLE_RADIUS = 7
  }

  /**
   * Creates the operation chain once the stage has a valid size.
   */
  override fun glSetup(): Boolean {
    // Returns false while the stage or preview rect has no usable size, so setup can be tried
    // again later. The chain gets the show state's preview operations and, separately, the export
    // operations loaded from ClassSource.operationStack.
    if (stage.width() > 0 && stage.height() > 0 && showState.getPreviewRect().width() > 1) {
      val oc = OperationChain(stateHandler, false)
      oc.setOperations(*showState.getRenderOperations())
      oc.setExportOperations(
        *ClassArrayLoader.recursiveClassArrayLoad(ClassSource.operationStack, RoxOperation::class)
      )
      oc.setListener(this)
      roxOperator = oc
      return true
    }
    return false
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    // Every layer is detached before the chain is released and the show state stops referring to
    // this view.
    layerListSettings.lockRead()
    try {
      for (layerSettings in layerListSettings.getLayerSettingsList()) {
        layerSettings.layer.onDetached()
      }
    } finally {
      layerListSettings.unlockRead()
    }
    roxOperator?.onRelease()
    roxOperator = null
    showState.setCanvasView(null)
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    // Registers this view with the show state before the transformation and layers are set up.
    showState.setCanvasView(this)

    val gl = showState.obtainTransformation()
    uiSafeTransformation.set(gl)
    gl.recycle()

    backgroundColor = stateHandler.getSettingsModel(LayerListSettings::class.java).backgroundColor
    layerListSettings.lockRead()
    try {
      for (layerSettings in layerListSettings.getLayerSettingsList()) {
        layerSettings.layer.onAttached()
      }
    } finally {
      layerListSettings.unlockRead()
    }
    // This asks each layer to attach again and passes it the current stage size, which is empty
    // until onSizeChanged has run.
    notifyLayersSizeChanged()
    refresh()
  }

  override fun onDrawGl() {
    // Fixed GL state for each frame: blending, dithering, culling, coverage sampling and polygon
    // offset are turned off before the chain renders.
    glDisable(GL_BLEND)
    glDisable(GL_DITHER)
    glDisable(GL_CULL_FACE)
    glDisable(GL_SAMPLE_COVERAGE)
    glDisable(GL_POLYGON_OFFSET_FILL)
    glHint(GL_GENERATE_MIPMAP_HINT, GL_NICEST)
    GlCanvas.setClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3])

    renderFrame()
  }

  override fun triggerRender(force: Boolean) {
    // Render requests are dropped while the view is detached, except during an export.
    if (isAttached() || editorSaveState.isInExportMode()) {
      super.triggerRender(force)
    }
  }

  override fun invalidate() {
    super.invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Paints the background colour onto the Android canvas unless the show state wants a
    // transparent background, then draws layer overlays on top of it.
    if (!showState.hasTransparentBackground()) {
      canvas.drawColor(stateHandler.getSettingsModel(LayerListSettings::class.java).backgroundColorInt)
    }

    layerListSettings.lockRead()
    try {
      val layers = layerListSettings.getLayerSettingsList()
      val len = layers.size
      for (i in 0 until len) {
        val layerSettings = layers[i]
        // existingLayer is used here instead of layer, and each overlay is drawn in list order, so
        // later layers draw over earlier ones.
        val layer = layerSettings.existingLayer
        if (layer is UiDrawer && layer.willDrawUi) {
          layer.onDrawUI(canvas)
        }
      }
    } finally {
      layerListSettings.unlockRead()
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The inverse of the UI transformation is passed to TouchGesture.obtain. The gesture is
    // recycled in finally, even if handleTouch throws.
    val h = uiSafeTransformation.obtainInverted()
    val touchEvent = TouchGesture.obtain(event, h)
    h.recycle()
    return try {
      handleTouch(touchEvent)
    } finally {
      touchEvent.recycle()
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Records only the first size. For example, a first size of 1080×1920 gives 0.5625, and later
    // sizes leave it unchanged.
    if (aspectRatio == Float.MIN_VALUE) {
      aspectRatio = w.toFloat() / h
    }
    stage.set(0, 0, w, h)

    layerListSettings.lockRead()
    try {
      for (layerSettings in layerListSettings.getLayerSettingsList()) {
        // Each layer gets the new stage size right away, under the read lock.
        layerSettings.layer?.onSizeChanged(stage.width(), stage.height())
      }
    } finally {
      layerListSettings.unlockRead()
    }

  }
}
