/*
 * Renders an image sticker as a textured GL quad and lets the user tap, move, scale and rotate it.
 * PictureCacheTask decodes the current asset into a GlCanvasTexture on a looping background task,
 * at a size matched to the pixel area the sprite covers. internalLoadBitmapCache decides when a
 * reload is worth it, and the draw calls, the task and main-thread tasks share the flags
 * isCacheLoading, cachePixelSize and isInitialTextureRendered. onDrawLayer draws only after a
 * texture has been rendered; until then it posts invalidateCache to start loading. Temporary
 * assets are also sent once to SafeSegmentation, whose result becomes a mask used for background
 * removal, and gestures pass through SpriteVector and SnappingHelper before being written back to
 * the settings that drive all geometry.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import events.StateChangeListener
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchGesture
import support.IntMath
import render.RenderRequest
import segmentation.SafeSegmentation
import segmentation.StickerTriState
import ly.img.android.opengl.programs.StickerProgram
import snapping.SnappingHelper
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlLoadableTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.PoolKey
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import editor.layer.CornerBracket
import editor.layer.CornerFrame
import ly.img.android.pesdk.utils.DimenUtils

/**
 * Holds no pose of its own: position, size, rotation, flip and variant are read from the shared
 * ImageStickerLayerSettings, which this layer also listens to while attached to the UI.
 */
open class ImageStickerLayer(
  stateHandler: StateHandler,
  protected val settings: ImageStickerLayerSettings
) : SpriteLayer(
  stateHandler, settings
), StateChangeListener {
  /**
   * Includes the identity hash, so each layer instance gets its own key for its PictureCacheTask.
   */
  protected open val renderTaskID: String = "StickerRenderer${System.identityHashCode(this)}"

  /**
   * Gesture start pose, rebuilt from settings in the isEnded branch of onMotionEvent; every move
   * frame adds its accumulated pan to it, and snap deltas shift it.
   */
  protected var startPos: SpriteVector = SpriteVector()
  protected var formatPos: SpriteVector = SpriteVector()

  /**
   * Pixel area most recently requested for the texture; -1 means none, which makes the next
   * internalLoadBitmapCache skip its size-change check and reload.
   */
  protected var cachePixelSize: Long = -1

  /**
   * Target area read by PictureCacheTask, written just before the task is run or posted.
   */
  protected var loadCachePixelSize: Long = -1
  /**
   * Upper bound on the requested area: the source's pixel count for raster sources, unlimited for
   * vector sources.
   */
  protected var maxCachePixelSize: Long = Long.MAX_VALUE
  /**
   * False until a bitmap has been drawn into glTexture; while false, onDrawLayer draws nothing and
   * keeps asking for a load.
   */
  protected var isInitialTextureRendered: Boolean = false

  /**
   * True from the moment a load is queued until finishCacheLoad; async requests are dropped
   * meanwhile, and refresh only records wantRefresh.
   */
  protected var isCacheLoading: Boolean = false

  /**
   * Written by refresh during a load and consumed by setImageDimensionTask, which finishCacheLoad
   * posts to the main thread.
   */
  @Volatile
  protected var wantRefresh: Boolean = false

  /**
   * Image bounds from setImageRect; every SpriteVector setup uses its size, and an empty rect
   * makes the sprite pixel count 0.
   */
  protected val imageRect: Rect = Rect()

  protected open val loadPictureCacheTask: ThreadUtils.LoopingTask = PictureCacheTask()

  protected lateinit var glProgramSticker: StickerProgram
  protected open lateinit var glTexture: GlTexture
  protected lateinit var glLayerRect: GlLayerRect

  protected open val snappingHelper: SnappingHelper = SnappingHelper(
    SNAP_RANGE_IN_DP, SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT,
    SNAP_PADDING_BOTTOM, SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER,
    SORTED_ROTATION_SNAP_POINTS, stateHandler
  )
  /**
   * On success the mask texture receives the result and support becomes YES, on failure NO; the
   * helper is released after either result.
   */
  private val segmentationHelper: SafeSegmentation = SafeSegmentation().also { helper ->
    helper.setCallback { result: Bitmap, isSuccess: Boolean ->
      settings.setBackgroundRemovalSupport(if (isSuccess) {
        maskTexture.updateBitmap(result)
        StickerTriState.YES
      } else {
        StickerTriState.NO
      })
      helper.release()
    }
  }
  /**
   * Created in glSetup holding NOTHING_BITMAP until segmentation delivers a mask.
   */
  private lateinit var maskTexture: GlImageTexture
  /**
   * Set only for temporary assets, and cleared as soon as segmentation is started, so each asset
   * is segmented at most once.
   */
  private var segmentationNeedUpdate = false

  /**
   * Source pixel size, 0 until the first load calls setSourceSize.
   */
  protected open var spriteHeight: Int = 0

  protected open var spriteWidth: Int = 0

  /**
   * Runs on the main thread after each load; a refresh that arrived while loading is carried out
   * here so it is not lost.
   */
  protected val setImageDimensionTask = object : ThreadUtils.ThreadTask() {
    override fun run() {
      setImageDimensions()

      if (wantRefresh) {
        wantRefresh = false
        refresh()
      }
    }
  }

  protected var fixedCenterPointX: Float = 0.0f
  protected var fixedCenterPointY: Float = 0.0f
  protected var startMotionWithFixedCenterPoint: Boolean = false

  /**
   * Posted by onDrawLayer while no texture exists; as long as it is still missing, the task
   * reposts itself to the main thread and renders, retrying each pass until a load succeeds.
   */
  protected val invalidateCache = object : ThreadUtils.ThreadTask() {
    override fun run() {
      loadBitmapCacheAsync()
      if (!isInitialTextureRendered) {
        ThreadUtils.postToMainThread(this)
        render()
      }
    }
  }

  /**
   * Area that the sprite covers under imageToScreenUITransformation, e.g. a 300 x 150 rect gives
   * 45000; an empty imageRect gives 0, which internalLoadBitmapCache rejects.
   */
  private val obtainSpritePixelCount: Long
    get() {
      return if (imageRect.width() <= 0 || imageRect.height() <= 0) {
        0
      } else {
        val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        return DimenUtils.roundToLong(spriteRect.width() * spriteRect.height()).also {
          spriteRect.recycle()
        }
      }
    }

  /**
   * Resetting cachePixelSize to -1 bypasses the size-change check, so the texture is reloaded at
   * the current screen area.
   */
  protected open fun refresh() {
    if (isCacheLoading) {
      wantRefresh = true
    } else {
      cachePixelSize = -1
      isCacheLoading = false
      loadBitmapCacheAsync()
    }
  }

  /**
   * Blocking variant; the result tells whether a load actually ran, and glSetup returns it for
   * headless rendering.
   */
  protected open fun refreshSync(): Boolean {
    cachePixelSize = -1
    isCacheLoading = false
    return loadBitmapCacheSync()
  }

  /**
   * Corner frame drawn around a selected sticker; touching one of its CornerBracket children
   * starts a center-fixed gesture in onMotionEvent.
   */
  protected val boundingBoxUIElement = CornerFrame()

  init {
    willDrawUi = true
  }

  protected var uiPaint = Paint().apply {
    alpha = 255
    isFilterBitmap = true
    isAntiAlias = true
  }

  /**
   * A tap on an activated sticker with variants switches to the next variant and reloads the
   * texture; the hit result is returned even when nothing changed.
   */
  override fun doRespondOnClick(event: TouchGesture): Boolean {
    val isInBitmap = isInBitmap(event)
    if (isInBitmap && settings.isActivated && settings.hasVariants()) {
      settings.cycleVariant()
      refresh()
    }

    return isInBitmap
  }

  /**
   * Maps the first touch point through the inverse sprite matrix into sprite-local coordinates,
   * where the destination rect is centered on the origin, then tests it against that rect grown by
   * uiDensity x 10, e.g. 30 px at density 3.
   */
  protected fun isInBitmap(event: TouchGesture): Boolean {
    val transformMatrix = obtainSpriteMatrix()
    val invMatrix = transformMatrix.inverted()
    val localPoint = event.getPoint(0)

    invMatrix.mapPoints(localPoint)
    invMatrix.recycle()
    transformMatrix.recycle()

    val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
    spriteRect.inflate(uiDensity * 10)

    var isInBitmap = spriteRect.contains(localPoint[0], localPoint[1])
    spriteRect.recycle()

    return isInBitmap
  }

  init {
    object : ThreadUtils.ThreadTask() {
      override fun run() {
        setImageDimensions()
      }
    }.post()

    settings.currentStickerAsset.source.invalidate()
    render()
  }

  /**
   * Resets all load state so that the first draw after setup treats the texture as missing.
   */
  override fun glSetup(): Boolean {
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1

    glLayerRect = GlLayerRect()
    // 1 x 1 placeholder; loadPictureTexture resizes it to the decoded size.
    glTexture = GlCanvasTexture(1, 1)
    // GL_LINEAR filtering, GL_CLAMP_TO_EDGE wrapping
    glTexture.setBehave(9729, 33071)
    glProgramSticker = StickerProgram()
    glProgramSticker.setPremultiplied(true)

    maskTexture = GlImageTexture.Factory.create()
    maskTexture.setBitmap(BitmapUtils.NOTHING_BITMAP)

    segmentationNeedUpdate = settings.currentStickerAsset.isTemporary

    // The headless renderer loads synchronously and reports whether it did; otherwise the load is
    // queued and setup reports success.
    return if (isHeadlessRenderer) {
      refreshSync()
    } else {
      refresh()
      true
    }
  }

  /**
   * Returns false without loading for size 0, before glSetup, or for an async call during a load.
   * The size is clamped to CACHE_THRESHOLD..maxCachePixelSize, and once a texture exists, only a
   * change of at least minimumChange reloads: cached 40000 with request 50000 differs by 10000 <
   * 16384 and is skipped, while 60000 loads.
   */
  protected open fun internalLoadBitmapCache(size: Long, isSync: Boolean): Boolean {
    if (size == 0L) {
      return false
    }
    if (!this::glTexture.isInitialized) {
      return false
    }
    if (isCacheLoading && !isSync) {
      return false
    }

    val loadCachePixel: Long = MathUtils.clamp(size, CACHE_THRESHOLD, maxCachePixelSize)

    // Smallest size change worth a reload: a one pixel border around the current texture
    val texture = glTexture
    // The border area equals 2w + 2h + 4, e.g. 3004 for a 1000 x 500 texture, so the
    // CACHE_THRESHOLD floor of 16384 decides here for textures up to the 2048-pixel side cap.
    val minimumChange = IntMath.coerceAtLeast(
        (texture.width + 2L) * (texture.height + 2L) - texture.width * texture.height, CACHE_THRESHOLD
    )

    if (isInitialTextureRendered) {
      val currentCachePixelSize = cachePixelSize
      if (currentCachePixelSize >= 0L && abs(loadCachePixel - currentCachePixelSize) < minimumChange) {
        return false
      }
    }

    // Set before the task starts, so the task reads the new target and further async calls are
    // refused until finishCacheLoad.
    isCacheLoading = true
    loadCachePixelSize = loadCachePixel
    cachePixelSize = loadCachePixel

    // Sync runs the task on the calling thread; async posts it to the looping task.
    if (isSync) {
      loadPictureCacheTask.run()
    } else {
      loadPictureCacheTask.post()
    }
    return true
  }

  protected open fun loadBitmapCacheAsync(size: Long = obtainSpritePixelCount): Boolean =
    internalLoadBitmapCache(size, false)

  protected open fun loadBitmapCacheSync(size: Long = obtainSpritePixelCount): Boolean =
    internalLoadBitmapCache(size, true)

  /**
   * Decodes the settings' current asset into glTexture. run holds both the lock and the monitor
   * and always ends with finishCacheLoad, so isCacheLoading clears even when loadPictureTexture
   * returns early.
   */
  protected inner class PictureCacheTask() : ThreadUtils.LoopingTask(renderTaskID) {
    private var imageAsset: ImageStickerAsset? = null
    private val paint: Paint = Paint().apply {
      isAntiAlias = false
      isFilterBitmap = true
    }
    private val lock = ReentrantLock()

    @Synchronized
    fun loadPictureTexture() {
      // Only a GlCanvasTexture can be drawn into; any other texture leaves the content untouched.
      val target = glTexture as? GlCanvasTexture ?: return

      val pixelCount = IntMath.coerceAtLeast(loadCachePixelSize, CACHE_THRESHOLD)
      val localAsset = imageAsset
      if (localAsset == null) {
        flagAsIncomplete()
        return
      }

      val source = localAsset.source
      source.setContext(stateHandler.context)

      val sourceSize = source.getSize()
      setSourceSize(sourceSize.width, sourceSize.height)

      maxCachePixelSize = if (source.isVector) {
        Long.MAX_VALUE
      } else {
        ceil((sourceSize.width * sourceSize.height).toDouble()).toLong()
      }

      val scaleWidth: Int
      val scaleHeight: Int

      // Keeps the source aspect with an area near pixelCount, each side capped at 2048: a 400 x
      // 200 source with 40000 gives ratio 2, width sqrt(80000) = 282 and height sqrt(20000) = 141.
      run {
        val scaleRatio = sourceSize.width.toDouble() / sourceSize.height
        val maxPixels = pixelCount.toDouble()

        scaleWidth = IntMath.coerceAtMost(sqrt(maxPixels * scaleRatio).toInt(), 2048)
        scaleHeight = IntMath.coerceAtMost(sqrt(maxPixels / scaleRatio).toInt(), 2048)
      }

      val bitmap = source.getBitmap(scaleWidth, scaleHeight, true)
      if (bitmap == null) {
        flagAsIncomplete()
        return
      }

      // Segmentation gets its own, separately sized copy of the source, not the texture bitmap.
      if (segmentationNeedUpdate) {
        val segmentationScale = computeScale(sourceSize.width.toFloat(), sourceSize.height.toFloat())
        val segmentationBitmap = source.getBitmap((sourceSize.width / segmentationScale).toInt(),
            (sourceSize.height / segmentationScale).toInt(), true)

        if (segmentationBitmap != null) {
          // Mark as handled before segmentation starts, so it runs only once per asset
          segmentationNeedUpdate = false

          segmentationHelper.processFromBitmap(!isHeadlessRenderer) { segmentationBitmap }
        }
      }

      target.setSize(scaleWidth, scaleHeight)
      // On a successful lock the texture is cleared, the bitmap is drawn to fill it and is
      // recycled, and the layer counts as rendered; unlocking in finally releases the canvas even
      // if drawing throws. A null canvas leaves the layer unrendered.
      isInitialTextureRendered = target.lockCanvas()?.let { canvas ->
        try {
          canvas.drawColor(0, PorterDuff.Mode.CLEAR)
          val rect = MultiRect.obtainFromCoords(0, 0, scaleWidth, scaleHeight)
          canvas.drawBitmap(bitmap, null, rect, paint)
          rect.recycle()
          bitmap.recycle()
        } finally {
          target.unlockCanvas()
        }
        true
      } ?: run {
        flagAsIncomplete()
        false
      }
    }

    // Divisor that shrinks the shorter side to MASK_SIZE_IN_PIXEL, never below 1 so no upscaling:
    // 1024 x 512 gives 512 / 256 = 2, i.e. 512 x 256; 100 x 300 gives 0.39, raised to 1, i.e. full
    // size.
    private fun computeScale(width: Float, height: Float): Float {
      val scale = if (width / height < 1f) {
        width / MASK_SIZE_IN_PIXEL
      } else {
        height / MASK_SIZE_IN_PIXEL
      }
      return IntMath.coerceAtLeast(scale, 1f)
    }

    fun finishCacheLoad() {
      isCacheLoading = false
      ThreadUtils.postToMainThread(setImageDimensionTask)
      render()
    }

    @Synchronized
    override fun run() {
      lock.withLock {
        imageAsset = settings.currentStickerAsset
        loadPictureTexture()
        finishCacheLoad()
      }
    }
  }

  /**
   * Settings callbacks are registered only while attached, so onStateChangeEvent fires only then.
   */
  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    settings.addCallback(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    super.onDetachedFromUI(stateHandler)
    settings.removeCallback(this)
  }

  override fun onDrawLayer(requested: RenderRequest) {
    if (!isInitialTextureRendered) {
      if (requested.shouldRefresh()) {
        invalidateCache.post()
      }
      flagAsIncomplete()
      return
    }

    // The sprite matrix is followed by the request's transformation, so the quad is placed in the
    // request's output space.
    val transformationMatrix = requested.transformation
    val requestRegion = requested.region
    val spriteMatrix = obtainSpriteMatrix()
    spriteMatrix.postConcat(transformationMatrix)

    val spriteRect = obtainSpriteDestinationRect(transformationMatrix)

    glLayerRect.prepare(spriteRect, spriteMatrix, requestRegion)
    val initialLayerPosition = showState.transformRect(
        requested.transformation, MultiRect.obtain()
    )
    glLayerRect.applyTransform(spriteRect, spriteMatrix, initialLayerPosition)
    spriteMatrix.recycle()

    // Layer position normalized to the request region: region 1000 x 500 with a position centered
    // at (500, 250) sized 800 x 400 gives x 0.5, y 0.5, width 0.8, height 0.8.
    val x = (initialLayerPosition.centerX() / requestRegion.width())
    val y = (initialLayerPosition.centerY() / requestRegion.height())
    val layerWidth = (initialLayerPosition.width() / requestRegion.width())
    val layerHeight = (initialLayerPosition.height() / requestRegion.height())
    val borderWidth = requestRegion.aspectRatio.toFloat()

    spriteRect.recycle()
    initialLayerPosition.recycle()

    // For a non-refresh request the texture is reloaded synchronously at the area the sprite
    // covers under this request's transformation, rather than at its screen area.
    if (!requested.shouldRefresh()) {
      val texturePictureRect = obtainSpriteDestinationRect(transformationMatrix)
      val calcSize = DimenUtils.roundToLong(texturePictureRect.width() * texturePictureRect.height())
      loadBitmapCacheSync(calcSize)
      texturePictureRect.recycle()
    }

    // A loadable texture that reports not loaded clears the rendered flag, so the next draw goes
    // back through the load path.
    if ((glTexture as? GlLoadableTexture)?.isLoaded == false) {
      flagAsIncomplete()
      isInitialTextureRendered = false
    } else {
      glProgramSticker.useProgram(glTexture.textureHandle)
      glLayerRect.attach(glProgramSticker)

      glProgramSticker.setMaskTexture(maskTexture)
      // Mode 1 only when the mask reports more than one texture count, background removal is on
      // and segmentation succeeded; otherwise 0.
      glProgramSticker.setMaskMode(if (maskTexture.textureCount > 1 && settings.removeBackground &&
          settings.getBackgroundRemovalSupport() == StickerTriState.YES) 1 else 0)

      glProgramSticker.setTexture(glTexture)
      glProgramSticker.setOpacity(settings.opacity)
      glProgramSticker.setOutsideColor(OUTSIDE_COLOR_RGBA)
      glProgramSticker.setBorderWidth(borderWidth)
      glProgramSticker.setRect(
          x,
          y,
          layerWidth,
          layerHeight
      )
      glLayerRect.draw()
      glLayerRect.release()
    }

    // Refresh requests also post invalidateCache after drawing, so the texture resolution follows
    // the sprite's screen area as it changes.
    if (requested.shouldRefresh()) {
      invalidateCache.post()
    }
  }

  /**
   * Only a selected sticker gets snap guides and the corner frame; the rects obtained for snapping
   * are tracked by one PoolKey and released together.
   */
  override fun onDrawUI(canvas: Canvas) {
    super.onDrawUI(canvas)

    if (settings.isSelected) {
      val poolKey = PoolKey.pool.obtain()
      val snappingHelper = snappingHelper
      // Snapping gets both the unrotated and rotated sprite bounds plus the transformed image
      // rect.
      val clampedBounds = obtainSpriteScreenBounds(false)
      poolKey.recyclables.add(clampedBounds)
      poolKey.track(clampedBounds)

      val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
      poolKey.recyclables.add(spriteVector)
      poolKey.track(spriteVector)

      val transformedClampedBounds = obtainSpriteScreenBounds(true)
      poolKey.recyclables.add(transformedClampedBounds)
      poolKey.track(transformedClampedBounds)

      snappingHelper.draw(
          canvas,
          spriteVector,
          clampedBounds,
          transformedClampedBounds,
          showState.transformRect(
              imageToScreenUITransformation, MultiRect.obtainPooled(poolKey)
          )
      )

      poolKey.release()

      updateUIElements()
      boundingBoxUIElement.draw(canvas)
    }
  }

  override fun onMotionEvent(event: TouchGesture) {
    val poolKey = PoolKey.pool.obtain()
    if (isMovable) {
      updateUIElements()
      startPos.setup(
          imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat()
      )
      formatPos.setup(
          imageToScreenUITransformation, imageRect.width().toFloat(), imageRect.height().toFloat()
      )

      val isPan = false

      val clampedBounds = obtainSpriteScreenBounds()
      poolKey.recyclables.add(clampedBounds)
      poolKey.track(clampedBounds)
      val transformedClampedBounds = showState.transformRect(
          imageToScreenUITransformation, MultiRect.obtainPooled(poolKey)
      )

      // Captures the start pose from settings, checks whether the touch hit a corner bracket, and
      // snaps the start position and rotation before any move frame.
      if (event.isEnded) {
        startPos.applySettings(
            settings.scrollX,
            settings.scrollY,
            settings.clampedStickerSize,
            settings.rotate
        )
        val childAtPosition = boundingBoxUIElement.findChildAtPosition(event.parent.getPoint(0))
        // A corner-bracket gesture pins the gesture's last point to the sticker center in this and
        // every later frame, so the drag is measured against the center.
        startMotionWithFixedCenterPoint = childAtPosition is CornerBracket
        if (startMotionWithFixedCenterPoint) {
          fixedCenterPointX = startPos.x
          fixedCenterPointY = startPos.y
          event.parent.setLastPoint(fixedCenterPointX, fixedCenterPointY)
        }

        val lastPan = event.parent.history
        poolKey.recyclables.add(lastPan)
        poolKey.track(lastPan)
        val distance = lastPan.distance

        val snappedStartX = snappingHelper.snapStartX(startPos.x, transformedClampedBounds, clampedBounds)
        val snappedStartY = snappingHelper.snapStartY(startPos.y, transformedClampedBounds, clampedBounds)
        val rotation = snappingHelper.snapRotation(startPos.rotation, distance)
        startPos.update(snappedStartX, snappedStartY, rotation = rotation)
        snappingHelper.reset()
      } else if (event.isActionUp) {
        snappingHelper.reset()
      } else {
        // Each move frame rebuilds the pose from startPos plus the whole accumulated pan, so
        // errors do not add up between frames.
        if (startMotionWithFixedCenterPoint) {
          event.parent.setLastPoint(fixedCenterPointX, fixedCenterPointY)
        }
        formatPos.set(startPos.x, startPos.y, startPos.scale, startPos.rotation)

        val pan = event.parent.history
        poolKey.recyclables.add(pan)
        poolKey.track(pan)

        formatPos.translate(pan.xDiff, pan.yDiff)
        formatPos.rotation = formatPos.rotation + pan.angleDiff
        formatPos.scale = formatPos.scale * pan.scale

        val distance = pan.distance
        // Passes true as the last argument for multi-finger or corner-bracket gestures.
        formatPos.rotation = snappingHelper.snapFormatRotation(
            formatPos.rotation,
            distance,
            event.pointerCount > 1 || startMotionWithFixedCenterPoint || isPan
        )

        val sX = snappingHelper.snapX(formatPos.x, transformedClampedBounds, clampedBounds)
        val sY = snappingHelper.snapY(formatPos.y, transformedClampedBounds, clampedBounds)
        formatPos.setPosition(sX, sY)

        // After snapping, the center is clamped into the transformed image rect so it cannot leave
        // the image.
        val cX = MathUtils.clamp(formatPos.x, transformedClampedBounds.getLeft(), transformedClampedBounds.getRight())
        val cY = MathUtils.clamp(formatPos.y, transformedClampedBounds.getTop(), transformedClampedBounds.getBottom())
        formatPos.setPosition(cX, cY)

        settings.configure(formatPos.relativeX, formatPos.relativeY, formatPos.sourceRotation, formatPos.relativeSize)

        // Moving the start pose by the snap delta keeps later frames continuing from the snapped
        // position.
        if (snappingHelper.hasSnapped) {
          startPos.translate(snappingHelper.deltaX, snappingHelper.deltaY)
        }
      }
    }

    // Releases every pooled object tracked above and redraws on each event, even when the layer is
    // not movable.
    poolKey.release()
    render()
  }

  /**
   * Clears load state so the next draw posts invalidateCache and reloads.
   */
  override fun onRebound() {
    super.onRebound()
    isInitialTextureRendered = false
    isCacheLoading = false
    cachePixelSize = -1
    render()
  }

  /**
   * Pure visual changes only redraw; a revert reloads the texture; a CONFIG change means a new
   * asset, so segmentation is decided afresh, support drops to UNKNOWN and background removal is
   * turned off before reloading.
   */
  override fun onStateChangeEvent(event: String) {
    when (event) {
      "ImageStickerLayerSettings.REMOVE_BACKGROUND",
      "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER", "ImageStickerLayerSettings.EDIT_MODE",
      "ImageStickerLayerSettings.SpriteLayer.POSITION",
      "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> render()
      "ImageStickerLayerSettings.STATE_REVERTED" -> {
        refresh()
        render()
      }
      "ImageStickerLayerSettings.CONFIG" -> {
        settings.currentStickerAsset.source.invalidate()
        segmentationNeedUpdate = settings.currentStickerAsset.isTemporary
        settings.setBackgroundRemovalSupport(StickerTriState.UNKNOWN)
        settings.removeBackground = false

        refresh()
      }
    }
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  /**
   * Waits until both imageRect and a texture exist. Unless the settings started from recycled
   * data, the sticker is centered in the transformed image rect at 0.75 x its shorter side with
   * rotation 0, e.g. 1200 x 800 gives size 600, and it copies a horizontal flip of the image.
   */
  protected fun setImageDimensions() {
    if (imageRect.width() == 0 || !isInitialTextureRendered) {
      return
    }
    if (!settings.isStartedFromRecycled) {
      val spriteVector = obtainSpriteVector(imageToScreenUITransformation)

      val initialLayerPosition = showState.transformRect(
          imageToScreenUITransformation, MultiRect.obtain()
      )
      spriteVector.set(
          initialLayerPosition.centerX(),
          initialLayerPosition.centerY(),
          min(initialLayerPosition.width(), initialLayerPosition.height()) * .75f,
          0f
      )
      initialLayerPosition.recycle()
      settings.configure(spriteVector.relativeX, spriteVector.relativeY, spriteVector.sourceRotation, spriteVector.relativeSize)
      spriteVector.recycle()

      val transformSettings = stateHandler.getState(
          TransformSettings::class.java
      )

      if (transformSettings.isHorizontalFlipped) {
        settings.flipHorizontal()
      }
    }

    render()
  }

  override fun setImageRect(rect: Rect) {
    imageRect.set(rect)
  }

  /**
   * Stores width / height as the serialized aspect, e.g. 400 x 200 gives 2.0.
   */
  protected fun setSourceSize(width: Int, height: Int) {
    this.spriteWidth = width
    this.spriteHeight = height
    settings.serializeAspect = width.toDouble() / height
    render()
  }

  /**
   * This will place the Sprite in respect to the [obtainSpriteMatrix]
   */
  protected fun obtainSpriteDestinationRect(transformation: TransformMatrix) : MultiRect {
    // The sprite's aspect is fitted into a square of side spriteVector.size and shifted to center
    // on the origin, making it local to obtainSpriteMatrix; both sides are raised to at least 1 so
    // a source not yet loaded (0 x 0) still has an aspect.
    val spriteVector = obtainSpriteVector(transformation)

    val destinationRect = MultiRect.obtainFitInside(
        IntMath.coerceAtLeast(spriteWidth.toDouble(), 1.0),
        IntMath.coerceAtLeast(spriteHeight.toDouble(), 1.0),
        spriteVector.size,
        spriteVector.size
    )

    destinationRect.offset(-destinationRect.centerX(), -destinationRect.centerY())

    spriteVector.recycle()
    return destinationRect
  }

  /**
   * Uses source coordinates (null transformation): translate to the center, mirror about it if
   * flipped, then rotate about it; mirroring comes before rotation so the rotation is not
   * mirrored.
   */
  protected fun obtainSpriteMatrix(): TransformMatrix {
    val spriteVector = obtainSpriteVector(null)
    val spriteMatrix = TransformMatrix.obtain()
    spriteMatrix.postTranslate(spriteVector.sourceX, spriteVector.sourceY)
    if (settings.isHorizontalFlipped) {
      spriteMatrix.postScale(-1F, 1F, spriteVector.sourceX, spriteVector.sourceY)
    }
    spriteMatrix.postRotate(spriteVector.sourceRotation, spriteVector.sourceX, spriteVector.sourceY)

    spriteVector.recycle()
    return spriteMatrix
  }

  /**
   * Screen-space bounds built from x, y and scale; useRotation false gives the unrotated bounds,
   * and unlike obtainSpriteDestinationRect there is no floor of 1 on the sprite size.
   */
  protected fun obtainSpriteScreenBounds(useRotation: Boolean = true): MultiRect {
    val spriteVector = obtainSpriteVector(imageToScreenUITransformation)

    val clampedBounds = MultiRect.obtainFitInside(
        spriteWidth.toDouble(),
        spriteHeight.toDouble(),
        spriteVector.scale.toDouble(),
        spriteVector.scale.toDouble()
    )
    clampedBounds.offset(-clampedBounds.centerX(), -clampedBounds.centerY())

    val spriteMatrix = TransformMatrix.obtain()
    spriteMatrix.postTranslate(spriteVector.x, spriteVector.y)
    if (settings.isHorizontalFlipped) {
      spriteMatrix.postScale(-1F, 1F, spriteVector.x, spriteVector.y)
    }

    if (useRotation) {
      spriteMatrix.postRotate(spriteVector.rotation, spriteVector.x, spriteVector.y)
    }

    spriteMatrix.mapRect(clampedBounds)
    spriteMatrix.recycle()
    spriteVector.recycle()

    return clampedBounds
  }

  /**
   * Returns a pooled vector that the caller must recycle.
   */
  protected fun obtainSpriteVector(transformation: TransformMatrix?): SpriteVector {
    val spriteVector = SpriteVector.obtain()

    spriteVector.setup(
        transformation,
        imageRect.width().toFloat(),
        imageRect.height().toFloat()
    )

    spriteVector.applySettings(
        settings.scrollX, settings.scrollY, settings.clampedStickerSize, settings.rotate
    )
    return spriteVector
  }

  /**
   * Syncs the corner frame's position, rotation and size with the current pose before it is drawn
   * or hit-tested.
   */
  protected fun updateUIElements() {
    val spriteVector = SpriteVector.obtain()
    spriteVector.setup(
        imageToScreenUITransformation,
        imageRect.width().toFloat(),
        imageRect.height().toFloat()
    )
    spriteVector.applySettings(
        settings.scrollX, settings.scrollY, settings.clampedStickerSize, settings.rotate
    )

    boundingBoxUIElement.parentMatrix = imageToScreenUITransformation
    boundingBoxUIElement.setPosition(spriteVector.sourceX, spriteVector.sourceY)
    boundingBoxUIElement.rotation = spriteVector.sourceRotation

    val textureSize = obtainSpriteDestinationRect(imageToScreenUITransformation)
    boundingBoxUIElement.setScale(textureSize.width(), textureSize.height())

    textureSize.recycle()
    spriteVector.recycle()
  }

  override fun isRelativeToCrop(): Boolean = false

  companion object {
    /**
     * Minimum texture area and minimum reload step, 16384 pixels.
     */
    @JvmField
    var CACHE_THRESHOLD = 128L * 128L
    private val MASK_SIZE_IN_PIXEL: Int = 256

    /**
     * RGBA with each channel divided by 255 into the 0..1 range.
     */
    private val OUTSIDE_COLOR_RGBA =
        floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 255f / 255f)

    /**
     * The snap settings are read only when snappingHelper is built, so changing them affects only
     * layers created afterwards.
     */
    @JvmField
    var SNAP_RANGE_IN_DP = 10f
    @JvmStatic
    var SNAP_PADDING_TOP = 0.05f
    @JvmStatic
    var SNAP_PADDING_LEFT = 0.05f
    @JvmStatic
    var SNAP_PADDING_RIGHT = 0.05f
    @JvmStatic
    var SNAP_PADDING_BOTTOM = 0.05f
    @JvmStatic
    var SNAP_TO_VERTICAL_CENTER = true
    @JvmStatic
    var SNAP_TO_HORIZONTAL_CENTER = true

    /**
     * Ascending, with 360 kept beside 0 so both ends of a turn can be snapped to.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
    /**
     * Defaults to the 45-degree set; whichever array is assigned here at construction is what the
     * helper receives.
     */
    @JvmField
    var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
  }
}
