/*
 * Renders a text design into a canvas-backed GL texture and draws it as a movable sprite layer,
 * with an optional colour fill behind it when the text is inverted. Texture work flows from
 * requestRefresh or requestTextureUpdate to scheduleTextureUpdate, which clamps the wanted pixel
 * area and runs TextRenderTask, either synchronously or posted. The task lays out the text, sizes
 * and paints glTexture, and records the pixel size through setSourceSize. onDrawLayer then maps
 * that texture through the sprite matrix. The volatile flags renderPending, textDirty and
 * textureReady are shared between the drawing code and the render task. glSetup must run before
 * any texture is scheduled, and in edit mode touch gestures write position, size, rotation and
 * padding back into the settings.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import editor.layer.BitmapHandlePair
import editor.layer.CornerBracket
import events.StateChangeListener
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchGesture
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.TransformDiffUtils
import ly.img.android.pesdk.utils.MathUtils
import snapping.SnappingHelper
import ly.img.android.opengl.programs.InvertCutProgram
import ly.img.android.opengl.programs.StickerProgram
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix as Transformation
import render.RenderRequest
import style.HandleStyle
import text.render.TextRenderer
import ly.img.android.opengl.textures.GlCanvasTexture
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Receives its own settings' events through onStateChangeEvent only between onAttachedToUI and
 * onDetachedFromUI, where the callback is added and removed.
 */
open class TextDesignLayer(
  stateHandler: StateHandler,
  private val settings: TextDesignLayerSettings) : SpriteLayer(stateHandler, settings), StateChangeListener {
  companion object {
    @JvmField
    var defaultColor: FloatArray = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)
    @JvmField
    var minScale: Float = 5f
    @JvmField
    var maxScale: Float = 10f
    /**
     * These tolerances and the two flags below are also copied into the SnappingHelper at
     * construction time.
     */
    var rotationTolerance: Float = 0.05f
    var scaleTolerance: Float = 0.05f
    var positionTolerance: Float = 0.05f
    var strokeTolerance: Float = 0.05f
    var shadowEnabled: Boolean = true
    var outlineEnabled = true
    /**
     * The coarseRotationSteps array holds the predefined rotation steps
     * in steps of 90°.
     */
    @JvmField
    var coarseRotationSteps = floatArrayOf(0.0f, 90f, 180f, 270f, 360f)

    /**
     * The fineRotationSteps array holds the predefined rotation steps
     * in steps of 45°.
     */
    var fineRotationSteps = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
    /**
     * This is a array reference to what kind of rotation steps are currently
     * active.
     */
    var activeRotationSteps = fineRotationSteps
  }

  private lateinit var glLayerRect: GlLayerRect
  private lateinit var glInvertCutRect: GlLayerRect
  private lateinit var glTexture: GlCanvasTexture
  private lateinit var glProgramSticker: StickerProgram
  private lateinit var glProgramInvertCut: InvertCutProgram
  /**
   * Used as the render task's name; the identity hash makes it differ between instances.
   */
  private val debugName: String = "StickerRenderer" + System.identityHashCode(this)
  private val paint = Paint()
  private lateinit var glClearScissor: GlClearScissor
  /**
   * Multiplies requestedArea in drawTextTexture; at 1.0 the area passes through unchanged.
   */
  private val areaScale = 1.0f

  /**
   * Area of the last scheduled render. -1 means none, which lets scheduleTextureUpdate skip its
   * size-difference check; requestRefresh and onRebound reset it to -1.
   */
  private var lastRequestedArea: Long = -1
  /**
   * Clamped area that the render task turns into texture width and height.
   */
  private var requestedArea: Long = -1

  /**
   * Upper cap in scheduleTextureUpdate; at Long.MAX_VALUE it never lowers the area.
   */
  private val maxArea: Long = Long.MAX_VALUE

  private val imageRect = Rect()
  /**
   * Its pixel size becomes viewWidth and viewHeight, whose product caps the requested area.
   */
  private var displayMetrics: DisplayMetrics = resources.displayMetrics
  /**
   * These three vectors are reused across touch events and are set up again on each event in
   * onMotionEvent.
   */
  private var currentTransform = SpriteVector()
  private var scratchTransform = SpriteVector()
  private var initialTransform = SpriteVector()
  private val renderTask: TextRenderTask = TextRenderTask()
  private val overlayRenderer: SnappingHelper
  /**
   * Converts padding between the settings and the handle offset; setImageRect recomputes it.
   */
  private var aspectFactor = 2.0f
  private val transformSettings = settings.getSettingsModel(TransformSettings::class.java)
  /** Indicates that the text was changed and something need to be draw.
   */
  @Volatile
  private var textDirty = false
  /**
   * Set only when requestRefresh(false) finds a render already pending.
   */
  @Volatile
  private var refreshPending = false
  /**
   * True from scheduling until finishRender. While it holds, requestTextureUpdate returns false
   * and scheduleTextureUpdate returns early.
   */
  @Volatile
  private var renderPending = false
  /**
   * Set after drawTextTexture paints. Cleared by onRebound, and by onDrawLayer when glTexture
   * isn't ready; while false, onDrawLayer draws nothing.
   */
  @Volatile
  private var textureReady = false

  /**
   * Holds the generated layout; its aspectRatio sets texture proportions and settings.aspect.
   */
  private val textDesigner: TextRenderer = TextRenderer(stateHandler)
  /**
   * On-screen handles: hit-tested in onMotionEvent, positioned by updateUIElements, drawn in
   * onDrawUI.
   */
  private val transformControl: BitmapHandlePair = BitmapHandlePair(HandleStyle.DEFAULT)
  /**
   * touchActive marks a padding drag started on a handle. rotating pins the gesture's last point
   * to the sprite centre.
   */
  private var touchActive: Boolean = false
  private var rotating: Boolean = false
  /**
   * Sprite centre captured when a gesture starts; it is re-applied as the last point on each move
   * while rotating.
   */
  private var touchStartX: Float = 0.0f
  private var touchStartY: Float = 0.0f
  /**
   * Pixel size of the last painted texture, set by setSourceSize; it is 0 until the first paint,
   * so the sprite rects are empty until then.
   */
  private var sourceWidth: Int = 0
  private var sourceHeight: Int = 0
  /**
   * Filled from displayMetrics in updateViewport; they stay 0 until then.
   */
  private var viewWidth = 0
  private var viewHeight = 0

  init {
    // Built from the companion values as they stand now; it supplies snapping, guide drawing and
    // snap deltas for gestures.
    this.overlayRenderer = SnappingHelper(
      maxScale, scaleTolerance, rotationTolerance, positionTolerance, strokeTolerance,
      outlineEnabled, shadowEnabled, activeRotationSteps, stateHandler
    )

    willDrawUi = true
  }

  /**
   * Redraws so the activation change is shown.
   */
  override fun onActivated() {
    super.onActivated()
    render()
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    // From here on, settings changes arrive in onStateChangeEvent.
    settings.addCallback(this)
  }

  override fun onDeactivated() {
    super.onDeactivated()
    render()
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  /**
   * Draws the optional inverted fill, then the text sprite, for a preview or final render. Pooled
   * rects are attached to poolKey and released together after drawing.
   */
  override fun onDrawLayer(requested: RenderRequest) {
    val poolKey = PoolKey.obtain()

    // Without a texture nothing is drawn. In preview a texture is requested; in a final render the
    // frame is only flagged incomplete.
    if (!textureReady) {
      if (requested.isPreviewMode()) requestTextureUpdate(false)
      // We are not complete since we have no texture yet
      flagAsIncomplete()
    } else {
      // Sprite placement in image space, then mapped into the requested output space.
      val spriteMatrix = obtainSpriteMatrix()
      spriteMatrix.postConcat(requested.getTransformation())
      val outputRegion = requested.region
      // Crop rect in output space; it feeds the texture rect, the scissor and the clip values.
      val viewPortTransform = transformSettings.getCropRectInTransformation(requested.getTransformation())
      poolKey.recycleList().add(viewPortTransform)
      poolKey.attach(viewPortTransform)

      // Unpadded sprite rect shrunk by 1 on each side; it becomes the texture rect of the
      // invert-cut shape.
      val glStickerRect = obtainSpriteDestinationRect(requested.getTransformation()).inflate(-1f)
      poolKey.recycleList().add(glStickerRect)
      poolKey.attach(glStickerRect)

      // Padded rect, so the inverted fill extends past the text by settings.padding times the
      // sprite size on each side.
      val glInvertCutRectTemp = obtainSpriteRect(requested.getTransformation())
      poolKey.recycleList().add(glInvertCutRectTemp)
      poolKey.attach(glInvertCutRectTemp)

      // The sticker quad uses the unpadded rect for both shape and texture mapping.
      val clipRect1 = obtainSpriteDestinationRect(requested.getTransformation())
      poolKey.recycleList().add(clipRect1)
      poolKey.attach(clipRect1)

      glLayerRect.setShape(clipRect1, spriteMatrix, requested.region)
      glLayerRect.setTextureRect(clipRect1, spriteMatrix, viewPortTransform)

      glInvertCutRect.setShape(glInvertCutRectTemp, spriteMatrix, requested.region)
      glInvertCutRect.setTextureRect(glInvertCutRectTemp, null, glStickerRect)


      // 获取视图中心X
      val clipCenterX = viewPortTransform.centerX() / outputRegion.width()
      // 获取视图中心Y
      val clipCenterY = viewPortTransform.centerY() / outputRegion.height()
      // 获取视图宽度
      val clipScaleX = viewPortTransform.width() / outputRegion.width()
      // 获取视图高度
      val clipScaleY = viewPortTransform.height() / outputRegion.height()
      // Clip values are fractions of the output region: a crop centred at x=500 and 800 wide in a
      // 1000-wide region gives centre 0.5 and scale 0.8.
      val aspect = outputRegion.width() / outputRegion.height()

      // When settings.isInverted holds (the flag also passed to setInverted), the invert-cut rect is filled with
      // settings.color inside a viewport scissor, before the sprite, so the sprite lies on top.
      if (settings.isInverted) {
        glClearScissor
          .setScissor(viewPortTransform, outputRegion)
          .beginScissor()

        val fillColor = settings.color

        glInvertCutRect.enable(glProgramInvertCut)
        // Color channels are ints from 0 to 255 and the program takes 0..1, so 255 becomes 1.0 and
        // 128 about 0.5.
        glProgramInvertCut.setColor(
          Color.red(fillColor) / 255f,
          Color.green(fillColor) / 255f,
          Color.blue(fillColor) / 255f,
          Color.alpha(fillColor) / 255f
        )

        glInvertCutRect.draw()
        glInvertCutRect.disable()

        glClearScissor.endScissor()
      }


      // Final renders request an area from the real output size with forceRefresh, so the render
      // task runs on this thread before the draw below.
      if (!requested.isPreviewMode()) {
        val stickerSpriteRect = obtainSpriteDestinationRect(requested.getTransformation())

        scheduleTextureUpdate(
          (stickerSpriteRect.width() * stickerSpriteRect.height()).roundToLong(), true)
        stickerSpriteRect.recycle()
      }
      // Resetting textureReady sends the next draw through the no-texture branch.
      if (!glTexture.isReady()) {
        flagAsIncomplete()
        textureReady = false
      } else {
        glLayerRect.enable(glProgramSticker)
        glProgramSticker.setTexture(glTexture)
        glProgramSticker.setColorFilter(settings.colorFilter)
        glProgramSticker.setBackgroundColor(defaultColor)
        glProgramSticker.setAspectRatio(aspect)
        glProgramSticker.setClipRect(clipCenterX, clipCenterY, clipScaleX, clipScaleY)

        glLayerRect.draw()
        glLayerRect.disable()
      }
    }
    poolKey.recycle()

    // After every preview draw an update is requested again without forcing. It goes through
    // renderTask.post() and only happens when no render is pending and the area changed enough.
    if (requested.isPreviewMode()) requestTextureUpdate(false)
  }

  /**
   * Only in edit mode: draws snapping guides from the unrotated bounds, the rotated bounds and the
   * mapped stage rect, then the handles.
   */
  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)

    if (settings.isInEditMode) {
      val poolKey = PoolKey.obtain()

      val overlayRenderer = overlayRenderer
      val screenBounds = obtainSpriteScreenBounds(false)
      poolKey.recycleList().add(screenBounds)
      poolKey.attach(screenBounds)
      val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
      poolKey.recycleList().add(spriteVector)
      poolKey.attach(spriteVector)
      val rotatedScreenBounds = obtainSpriteScreenBounds(true)
      poolKey.recycleList().add(rotatedScreenBounds)
      poolKey.attach(rotatedScreenBounds)
      overlayRenderer.draw(
        canvas,
        spriteVector,
        screenBounds,
        rotatedScreenBounds,
        showState.mapRect(imageToScreenUITransformation, MultiRect.obtain(poolKey)))

      poolKey.recycle()

      // Refreshes the handle placement from the current settings before drawing them.
      updateUIElements()
      transformControl.draw(canvas)
    }
  }

  /**
   * Places transformControl at the sprite's screen position and rotation. The handles are enabled
   * and tinted with settings.color only when the layer is inverted; otherwise they are reset.
   */
  private fun updateUIElements() {
    val scale = SpriteVector.obtain()
    scale.setup(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
    scale.applySettings(settings.scrollX, settings.scrollY, settings.size, settings.rotate)

    transformControl.parentMatrix = imageToScreenUITransformation
    transformControl.setPosition(scale.sourceX, scale.sourceY)
    transformControl.rotation = scale.sourceRotation
    transformControl.setHandlesEnabled(settings.isInverted)
    // aspectFactor converts between settings and screen values: the padding is divided by it,
    // and the relative size is multiplied back before it is stored as the padding.
    transformControl.setOffsetScale(settings.padding.toFloat() / aspectFactor)

    if (settings.isInverted) {
      transformControl.tint(settings.color)
    } else {
      transformControl.reset()
    }
    // Handle scale follows the unpadded sprite rect; the padding reaches the handles only through
    // setOffsetScale.
    val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)

    transformControl.setScale(rect.width(), rect.height())
    rect.recycle()
    scale.recycle()
  }

  /**
   * Maps gestures onto settings: the isEnded branch picks the gesture mode, the final branch
   * applies moves, and isActionUp only clears snapping. Nothing changes unless isMovable holds,
   * but render() runs after every event.
   */
  override fun onMotionEvent(event: TouchGesture) {
    val poolKey = PoolKey.obtain()

    if (isMovable) {
      // Set temporary values
      updateUIElements()
      currentTransform.setup(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
      scratchTransform.setup(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())
      initialTransform.setup(imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat())

      val screenBounds = obtainSpriteScreenBounds()
      poolKey.recycleList().add(screenBounds)
      poolKey.attach(screenBounds)
      // Stage rect in screen space; positions are snapped against it and clamped inside it.
      val maxBounds = showState.mapRect(
        imageToScreenUITransformation, MultiRect.obtain(poolKey))
      if (event.isEnded) {
        currentTransform.applySettings(settings.scrollX, settings.scrollY, settings.size, settings.rotate)
        // Hit-tests the first pointer against the handles to choose between a padding drag, a
        // rotation and a plain move.
        val child = transformControl.findChildAtPosition(event.parent.getPoint(0))

        // A hit on the child with this pointer id starts a padding drag around that handle's
        // position.
        if (child != null && child.pointerId == BitmapHandlePair.lineColor) {
          touchActive = true
          rotating = true

          val center = transformControl.pivotVector
          center.setPosition(child.x, child.y)

          initialTransform.update(center.x, center.y)
          center.recycle()
          initialTransform.relativeSize = settings.padding / aspectFactor
          // Offsetting by the current scale lets the move branch subtract it again, giving a scale
          // that grows with the pointer distance from the handle.
          initialTransform.scale = initialTransform.scale + currentTransform.scale
        } else {
          touchActive = false
          rotating = child is CornerBracket
        }
        if (rotating) {
          touchStartX = currentTransform.x
          touchStartY = currentTransform.y
          // Pins the gesture's reference point to the sprite centre, so rotation and scaling are
          // measured around it.
          event.parent.setLastPoint(touchStartX, touchStartY)
        }
        val gestureState = event.parent.history
        poolKey.recycleList().add(gestureState)
        poolKey.attach(gestureState)

        // Snaps the starting position and rotation before moves are measured from
        // currentTransform.
        currentTransform.update(
          overlayRenderer.snapStartX(currentTransform.x, maxBounds, screenBounds),
          overlayRenderer.snapStartY(currentTransform.y, maxBounds, screenBounds),
          rotation = overlayRenderer.snapRotation(currentTransform.rotation, gestureState.distance))

        overlayRenderer.reset()
      } else if (event.isActionUp) {
        overlayRenderer.reset()
      } else {
        if (rotating) {
          event.parent.setLastPoint(touchStartX, touchStartY)
        }

        if (touchActive) {
          val gestureState = event.parent.history

          // Example: initialTransform.scale 300, a distance change of 20 and a current scale of
          // 200 give 120, which becomes the padding through relativeSize times aspectFactor.
          val stickerAngel = initialTransform.scale + TransformDiffUtils.getDistanceDiff(gestureState, initialTransform.x, initialTransform.y)
          // The value given to scratchTransform.scale is never negative.
          val stickerDiffAngel = (stickerAngel - currentTransform.scale).coerceAtLeast(0.0f)

          scratchTransform.scale = stickerDiffAngel
          settings.padding = scratchTransform.relativeSize * aspectFactor

          gestureState.recycle()
        } else {
          // Starts from the gesture's base transform each event, so the history diffs are applied
          // to the start values rather than added on top of the previous event.
          scratchTransform.set(currentTransform.x, currentTransform.y, currentTransform.scale, currentTransform.rotation)
          val gestureState = event.parent.history
          poolKey.recycleList().add(gestureState)
          poolKey.attach(gestureState)

          scratchTransform.translate(gestureState.xDiff, gestureState.yDiff)
          scratchTransform.scale = scratchTransform.scale * gestureState.scale
          // Rotation is applied when more than one pointer is down or a corner bracket was hit;
          // the snapping helper gets both the angle and that flag.
          scratchTransform.rotation = overlayRenderer.snapFormatRotation(
            scratchTransform.rotation + gestureState.angleDiff, gestureState.distance,
            event.pointerCount > 1 || rotating)

          scratchTransform.setPosition(
            overlayRenderer.snapX(
              scratchTransform.x, maxBounds, screenBounds),
            overlayRenderer.snapY(
              scratchTransform.y, maxBounds, screenBounds))
          // Clamping after snapping keeps the centre inside the stage even when a snap would push
          // it out.
          scratchTransform.setPosition(
            MathUtils.clamp(scratchTransform.x, maxBounds.left, maxBounds.right),
            MathUtils.clamp(scratchTransform.y, maxBounds.top, maxBounds.bottom))

          settings.setPosition(scratchTransform.relativeX,
          scratchTransform.relativeY, scratchTransform.sourceRotation,
          scratchTransform.relativeSize)

          // Moves the base by the snap offset so the following events keep the snapped alignment.
          if (overlayRenderer.hasSnapped) {
            currentTransform.translate(overlayRenderer.deltaX, overlayRenderer.deltaY)
          }
        }
      }
    }
    poolKey.recycle()
    render()
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  /**
   * Drops the current texture state and clears lastRequestedArea, so the next request renders
   * again whatever its area.
   */
  override fun onRebound() {
    super.onRebound()
    textureReady = false
    renderPending = false
    lastRequestedArea = -1
    render()
  }

  /**
   * Calls flipHorizontal only when the two flip flags differ.
   */
  fun syncFlipState(transformSettings: TransformSettings) {
    if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
      settings.flipHorizontal()
    }
  }

  /**
   * Events that change the text look rebuild the layout and texture; events that change placement
   * or padding only redraw. Unknown events are ignored.
   */
  override fun onStateChangeEvent(event: String) {
    when (event) {
      "TextDesignLayerSettings.COLOR",
      "TextDesignLayerSettings.TEXT",
      "TextDesignLayerSettings.INVERT",
      "TextDesignLayerSettings.SEED",
      "TextDesignLayerSettings.CONFIG" -> requestRefresh()
      "TextDesignLayerSettings.EDIT_MODE" -> {
        render()
      }
      "TextDesignLayerSettings.STATE_REVERTED" -> {
        requestRefresh()
        render()
      }
      "TextDesignLayerSettings.SpriteLayer.POSITION",
      "TextDesignLayerSettings.SpriteLayer.COLOR_FILTER",
      "TextDesignLayerSettings.PADDING",
      "TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> render()
    }
  }

  /**
   * By default this always marks the text dirty and forces a render. With false while a render is
   * pending, it only sets refreshPending and returns false. Otherwise it returns whether
   * requestTextureUpdate scheduled anything.
   */
  protected fun requestRefresh(useDirectRequest: Boolean = true): Boolean {
    if (renderPending && !useDirectRequest) {
      refreshPending = true
      return false
    }
    textDirty = true
    lastRequestedArea = -1
    return requestTextureUpdate(true)
  }

  /**
   * Called from setImageRect: it sets up the paint, takes the screen size as the area cap, and
   * then re-renders.
   */
  private fun updateViewport() {
    paint.alpha = 255
    paint.isFilterBitmap = true
    paint.isAntiAlias = true
    viewWidth = displayMetrics.widthPixels
    viewHeight = displayMetrics.heightPixels
    // The sprite is placed afresh only when settings.isStartedFromRecycled is false; otherwise the stored placement stays.
    if (!settings.isStartedFromRecycled) resetSpriteTransform()
    render()
  }

  /**
   * Centres the sprite on the stage, sized at 0.75 of the stage's smaller side, with no rotation:
   * a 1000x600 stage gives size 450. It then matches the flip state to the transform settings.
   */
  protected open fun resetSpriteTransform() {
    val poolKey = PoolKey.obtain()
    val sourceSpriteRect = obtainSpriteVector(imageToScreenUITransformation)
    poolKey.recycleList().add(sourceSpriteRect)
    poolKey.attach(sourceSpriteRect)
    val screenRect = showState.obtainStageRect()
    poolKey.recycleList().add(screenRect)
    poolKey.attach(screenRect)
    sourceSpriteRect.set(screenRect.centerX(), screenRect.centerY(), Math.min(screenRect.width(), screenRect.height()) * 0.75f, 0f)
    settings.setPosition(sourceSpriteRect.relativeX,
      sourceSpriteRect.relativeY, sourceSpriteRect.sourceRotation,
      sourceSpriteRect.relativeSize)
    if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
      settings.flipHorizontal()
    }
    poolKey.recycle()
  }

  /**
   * Returns false without scheduling while a render is pending or the image rect is empty. The
   * area comes from the padded rect in screen space.
   */
  protected fun requestTextureUpdate(forceRefresh: Boolean = false): Boolean {
    if (renderPending || imageRect.width() <= 0 || imageRect.height() <= 0) return false
    val screenRect = obtainSpriteRect(imageToScreenUITransformation)

    scheduleTextureUpdate((screenRect.width() * screenRect.height()).roundToLong(), forceRefresh)
    screenRect.recycle()
    return true
  }

  /**
   * The returned rect is pooled, and the caller releases it. It is sized from the source size
   * scaled by the sprite vector's size, centred on the origin, then padded by settings.padding times that size.
   */
  protected fun obtainSpriteRect(transformation: Transformation): MultiRect {
    val spriteVector = obtainSpriteVector(transformation)
    val screenRect = MultiRect.obtainFitInside(sourceWidth.toDouble(), sourceHeight.toDouble(), spriteVector.size, spriteVector.size)
    screenRect.offset(-screenRect.centerX(), -screenRect.centerY())

    // padding
    screenRect.inflate((settings.padding * spriteVector.size).toFloat())
    spriteVector.recycle()
    return screenRect
  }

  /**
   * Same box as obtainSpriteRect but without padding; the caller recycles it.
   */
  protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
    val spriteVector = obtainSpriteVector(transformation)
    // 通过尺寸获取矩形
    val screenRect = MultiRect.obtainFitInside(sourceWidth.toDouble(), sourceHeight.toDouble(), spriteVector.size, spriteVector.size)
    // 偏移
    screenRect.offset(-screenRect.centerX(), -screenRect.centerY())
    // 释放
    spriteVector.recycle()
    return screenRect
  }

  /**
   * Uses the vector's scale rather than its size, and maps through translate, optional mirror and
   * optional rotation, giving screen-space bounds; the caller recycles the result.
   */
  protected fun obtainSpriteScreenBounds(useRotation: Boolean = true): MultiRect {
    val stickerTransform = obtainSpriteVector(imageToScreenUITransformation)
    val stickerScreenRect = MultiRect.obtainFitInside(
      sourceWidth.toDouble(), sourceHeight.toDouble(), stickerTransform.scale.toDouble(), stickerTransform.scale.toDouble())
    stickerScreenRect.offset(-stickerScreenRect.centerX(), -stickerScreenRect.centerY())

    val stickerTransformMatrix = Transformation.obtain()
    stickerTransformMatrix.postTranslate(stickerTransform.x, stickerTransform.y)
    if (settings.isHorizontalFlipped) {
      stickerTransformMatrix.postScale(-1f, 1f, stickerTransform.x, stickerTransform.y)
    }
    if (useRotation) stickerTransformMatrix.postRotate(stickerTransform.rotation, stickerTransform.x, stickerTransform.y)
    stickerTransformMatrix.mapRect(stickerScreenRect)
    stickerTransformMatrix.recycle()
    stickerTransform.recycle()
    return stickerScreenRect
  }

  /**
   * Pooled vector, which the caller recycles, set up for the given transform and image size and
   * carrying the current position, size and rotation.
   */
  protected fun obtainSpriteVector(additionalTransform: Transformation?): SpriteVector {
    val stickerVector = SpriteVector.obtain()
    stickerVector.setup(additionalTransform, imageRect.width().toFloat(), imageRect.height().toFloat())
    stickerVector.applySettings(settings.scrollX, settings.scrollY, settings.size, settings.rotate)
    return stickerVector
  }


  /**
   * Order matters: translate to the centre, mirror around it when settings.isHorizontalFlipped holds, then rotate around
   * it.
   */
  protected fun obtainSpriteMatrix(): Transformation {
    val spriteVector = obtainSpriteVector(null)
    val spriteMatrix = Transformation.obtain()
    spriteMatrix.postTranslate(spriteVector.sourceX, spriteVector.sourceY)
    if (settings.isHorizontalFlipped) spriteMatrix.postScale(-1f, 1f, spriteVector.sourceX, spriteVector.sourceY)
    spriteMatrix.postRotate(spriteVector.sourceRotation, spriteVector.sourceX, spriteVector.sourceY)

    spriteVector.recycle()

    return spriteMatrix
  }

  /**
   * Tests the first pointer against the unpadded sprite rect grown by 10 times uiDensity on each
   * side, after mapping the point through the inverted sprite matrix.
   */
  protected fun isInBitmap(event: TouchGesture): Boolean {
    val screenRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
    screenRect.inflate(uiDensity * 10)
    val point = event.getPoint(0)
    // map the touch point into the sprite's local space
    val matrix = obtainSpriteMatrix().obtainInverted()
    matrix.mapPoints(point)
    matrix.recycle()

    val bool = screenRect.contains(point[0], point[1])
    screenRect.recycle()
    return bool
  }

  override fun doRespondOnClick(event: TouchGesture): Boolean {
    return isInBitmap(event)
  }

  private inner class TextRenderTask : ThreadUtils.LoopingTask(debugName) {
    private lateinit var text: String
    private lateinit var textDesign: TextDesign
    private val renderLock = ReentrantLock()

    /**
     * Called from the finally block, so renderPending is cleared and a redraw happens even when
     * painting throws.
     */
    fun finishRender() {
      renderPending = false
      render()
    }

    @Synchronized
    override fun run() {
      renderLock.lock()
      try {
        text = settings.text
        textDesign = settings.textDesign
        drawTextTexture()
      } catch (e1: Exception) {
        e1.printStackTrace()
      } finally {
        finishRender()
      }
      renderLock.unlock()
    }

    /**
     * Example: area 40000 with aspect ratio 2 gives width sqrt(80000) ≈ 283 and height 142. With
     * ratio 4 and area 2,000,000 the width of 2828 is capped to 2048, with height 512.
     */
    private fun drawTextTexture() {

      val nativeDesiredArea = (Math.rint((
        requestedArea * areaScale).toDouble())).toFloat().toDouble()

      // The layout is rebuilt only when the text is dirty or none exists yet; otherwise just the
      // texture is repainted at the new size.
      if (textDirty || !textDesigner.hasLayout()) {
        textDirty = false
        text = settings.text
        textDesign = settings.textDesign
        textDesigner.generateLayout(textDesign, text, settings.seed)
      }

      val renderAspectRatio = textDesigner.aspectRatio
      var desiredWidth = Math.sqrt(nativeDesiredArea * renderAspectRatio).roundToInt().coerceAtLeast(1)
      var desiredHeight = (desiredWidth / renderAspectRatio).roundToInt()

      if (desiredWidth > 2048) {
        desiredWidth = 2048
        desiredHeight = (2048 / renderAspectRatio).roundToInt()
      }
      if (desiredHeight > 2048) {
        desiredWidth = (2048 * renderAspectRatio).roundToInt()
        desiredHeight = 2048
      }

      // A very wide ratio can round the height to 0; the frame is then flagged incomplete and
      // nothing is painted.
      if (desiredWidth < 1 || desiredHeight < 1) {
        flagAsIncomplete()
      } else {
        glTexture.setSize(desiredWidth, desiredHeight)
        val canvas = glTexture.lockCanvas()
        if (canvas != null) {
          try {
            // Clears to transparent so no earlier glyphs remain where the new text doesn't cover.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            // Recorded before painting, so the sprite rects and settings.aspect match this texture
            // size.
            setSourceSize(desiredWidth, desiredHeight)
            textDesigner.draw(canvas, desiredWidth.toFloat(), settings.color, settings.isInverted)
          } finally {
            glTexture.unlockCanvas()
          }
        } else {
          flagAsIncomplete()
        }
        textureReady = true
        return
      }
    }
  }

  /**
   * Clamps the area to at least 128*128, at most the view area, then maxArea. The view cap is 0
   * until updateViewport has run. Nothing happens before glSetup creates glTexture.
   */
  protected fun scheduleTextureUpdate(requestedArea: Long, forceRefresh: Boolean) {
    var requestedArea = requestedArea
    if (requestedArea < (128*128)) requestedArea = (128*128).toLong()
    if (requestedArea > viewHeight * viewWidth) requestedArea = (viewHeight * viewWidth).toLong()
    if (requestedArea > maxArea) requestedArea = maxArea
    if (renderPending) return
    if(::glTexture.isInitialized){
      // Pixels in a one-pixel ring around the texture, 2w+2h+4: 1540 for 512x256, so the 16384
      // floor applies. Example: a last area of 100000 and a request of 110000 differ by 10000, so
      // no render happens.
      val size     = (glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height
      val minDiffArea = Math.max(size, 128*128)
      val areaOffset = requestedArea - lastRequestedArea
      if (lastRequestedArea < 0 || Math.abs(areaOffset) >= minDiffArea) {
        renderPending = true
        this.requestedArea = requestedArea
        this.lastRequestedArea = requestedArea
        // A forced refresh runs the task synchronously on the calling thread; otherwise it goes
        // through renderTask.post().
        if (forceRefresh) {
          renderTask.run()
        } else {
          renderTask.post()
        }
      }
    }
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  /**
   * Example: a 1920x1080 image gives 2*1920/1080 in integer arithmetic, which is 3, so
   * aspectFactor is 3.0.
   */
  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
    aspectFactor = (2 * Math.max(this.imageRect.width(), this.imageRect.height()) / Math.min(this.imageRect.width(), this.imageRect.height())).toFloat()
    updateViewport()
  }

  /**
   * Creates the GL objects with a 1x1 texture, then forces a first render. It returns false when
   * the image rect is still empty or a render is pending.
   */
  override fun glSetup(): Boolean {
    glLayerRect = GlLayerRect()
    glInvertCutRect = GlLayerRect()
    glTexture = GlCanvasTexture(1, 1)
    glTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    glProgramSticker = StickerProgram()
    glProgramSticker.setBlending(true)
    glProgramInvertCut = InvertCutProgram()
    glClearScissor = GlClearScissor()
    return requestRefresh(true)
  }

  private fun setSourceSize(width: Int, height: Int) {
    sourceWidth = width
    sourceHeight = height
    val aspectRatio: Float = this.textDesigner.aspectRatio
    // For texts taller than wide when settings.isSizeAdjustPending holds, settings.size is divided by the ratio: 100 with ratio 0.5
    // becomes 200.
    if(settings.isSizeAdjustPending && aspectRatio < 1.0F) {
      settings.applyAspectSize(settings.size / aspectRatio)
    }
    // Updated on every paint, followed by a redraw so the layer uses the new proportions.
    settings.aspect = aspectRatio.toDouble()
    render()
  }
}
